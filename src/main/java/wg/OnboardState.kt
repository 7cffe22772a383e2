package wg

/** The intro pager's page. */
data class OnboardState(val pageIndex: Int = 0) {
    fun withPageIndex(pageIndex: Int) = copy(pageIndex = pageIndex)
}
