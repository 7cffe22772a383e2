package jf

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** One state of a backend call: loading, its data, or its error. */
data class Resource<out T>(val status: ResourceStatus, val data: T? = null, val message: String? = null)

/** Emits LOADING, then SUCCESS with the call's result or ERROR with its failure. */
fun <T> resourceFlow(call: suspend () -> T): Flow<Resource<T>> = flow {
    emit(Resource(ResourceStatus.LOADING))
    emit(
        runCatching { call() }.fold(
            { Resource(ResourceStatus.SUCCESS, it) },
            { Resource(ResourceStatus.ERROR, message = it.message) }
        )
    )
}
