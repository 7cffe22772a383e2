/*
 * Parcelable arguments carrying only the gender for the avatar styles screen.
 */
package com.quasarix.ai.ui.home.avatar.styles

import android.os.Parcelable
import fh.Gender
import kotlinx.parcelize.Parcelize

@Parcelize
data class AvatarStylesArguments(
    val gender: Gender
) : Parcelable
