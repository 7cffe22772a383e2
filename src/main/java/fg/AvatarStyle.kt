package fg

/** A style picked for an avatar pack. */
data class AvatarStyle(val id: Int, val style: String?, val image: String?)
