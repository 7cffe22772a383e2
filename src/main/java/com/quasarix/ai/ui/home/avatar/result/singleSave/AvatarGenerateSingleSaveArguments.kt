/*
 * Parcelable arguments carrying an image string and an optional 4K image string.
 */
package com.quasarix.ai.ui.home.avatar.result.singleSave

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AvatarGenerateSingleSaveArguments(
    val image: String,
    val image4k: String?,
) : Parcelable
