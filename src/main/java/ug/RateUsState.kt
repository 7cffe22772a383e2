/*
 * The rating prompt's answer: not liked, liked, or neither yet.
 */
package ug

data class RateUsState(val notLiked: Boolean = false, val liked: Boolean = false)
