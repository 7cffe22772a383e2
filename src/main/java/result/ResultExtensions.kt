/*
 * Unwraps a Result to its value, or to null when it holds a failure.
 */
package result

fun <T> valueOrNull(result: Result<T>): T? = result.getOrNull()
