package common

/** A screen whose list its host can send back to the start. */
interface Scrollable {
    fun scrollToTop()
}
