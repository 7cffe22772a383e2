/*
 * Exposes Result.isSuccess as a function; it is true only when the Result holds a value rather
 * than an exception.
 */
package common

fun <T> Result<T>.isSuccessful() = isSuccess
