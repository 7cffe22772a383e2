package gg

import dh.AvatarPaymentData
import fg.AvatarStyle
import fh.Gender

/** The avatar pack being put together by a flow: its styles, gender and, once paid, its payment. */
class AvatarDraft {
    var styles: List<AvatarStyle> = emptyList()
    var gender: Gender? = null
    var avatarPaymentData: AvatarPaymentData? = null

    fun getSelectedStyles(): List<AvatarStyle?> = styles
}
