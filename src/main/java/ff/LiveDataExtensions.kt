/*
 * Lambda-style LiveData observers; observeNonNull drops null values before they reach the block.
 */
package ff

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LiveData<T>.observe(owner: LifecycleOwner, block: (T) -> Unit) {
    observe(owner) { block(it) }
}

/** Skips null values. */
fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, block: (T & Any) -> Unit) {
    observe(owner) { it?.let(block) }
}
