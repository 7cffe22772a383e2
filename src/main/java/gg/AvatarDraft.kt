package gg

import fg.AvatarStyle
import fh.Gender

/** The avatar pack being put together by a flow: its styles and gender. */
class AvatarDraft {
    var styles: List<AvatarStyle> = emptyList()
    var gender: Gender? = null

    fun getSelectedStyles(): List<AvatarStyle?> = styles
}
