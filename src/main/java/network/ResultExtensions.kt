package network

/** The response a backend call gave, or null where it failed. */
fun <T> Result<T>.dataOrNull(): T? = getOrNull()
