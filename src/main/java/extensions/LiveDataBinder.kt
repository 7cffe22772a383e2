/*
 * Observes liveData with a plain lambda, tied to the owner's lifecycle.
 */
package extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

object LiveDataBinder {
    fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, observer: (T) -> Unit) = liveData.observe(owner, observer)
}
