/*
 * Bundles a Uri with an artwork name into one Parcelable value.
 */
package com.quasarix.ai.ui.home.result

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ResultArguments(
    val uri: Uri,
    val artWorkName: String
) : Parcelable
