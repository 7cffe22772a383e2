package dg

/** The intro video's playback second. */
data class VideoState(val videoTime: Int) {
    fun withVideoTime(videoTime: Int) = copy(videoTime = videoTime)
}
