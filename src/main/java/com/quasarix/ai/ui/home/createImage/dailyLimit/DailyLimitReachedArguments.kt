/*
 * Parcelable input telling the daily-limit popup whether its watch-ad button is enabled.
 */
package com.quasarix.ai.ui.home.createImage.dailyLimit

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DailyLimitReachedArguments(
    val watchAdButtonEnabled: Boolean
) : Parcelable
