/*
 * An avatar's two image strings, the premium flag and an optional unlock flag.
 */
package th

data class AvatarSaveState(
    val image: String?,
    val image4k: String?,
    val isPremium: Boolean,
    val isUnlocked: Boolean? = null
)
