/*
 * Holds one nullable title, which is all that data-class equality compares.
 */
package avataritem

data class AvatarGenerateTitleItem(val title: String?)
