package qf

import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.request.styling.StylingRequest
import javax.inject.Inject
import javax.inject.Singleton
import jf.resourceFlow

/**
 * The backend's calls: the `*Flow`-style calls give a [jf.Resource] flow, the direct calls a [Result]
 * that holds the response or the failure.
 */
@Singleton
class ApiRepository @Inject constructor(private val apiService: ApiService) {

    suspend fun categories() = runCatching { apiService.categories() }

    fun getCategories() = resourceFlow { apiService.categories() }

    suspend fun styling(request: StylingRequest) = runCatching { apiService.styling(request) }

    suspend fun polling(requestId: String) = runCatching { apiService.polling(requestId) }
}
