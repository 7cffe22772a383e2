/*
 * True only for values above zero; zero and negatives give false.
 */
package extensions

fun isPositive(value: Int) = value > 0
