package base

/** The app's long-running AI features, as the live activity names them. */
enum class FeatureType {
    AVATAR,
    DEFORUM,
    VIDEO_TO_VIDEO
}
