package com.quasarix.ai.ui.home

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What home is opened for, passed under the "HomeArguments" key. */
@Parcelize
data class HomeArguments(
    val isWhatsNewNeeded: Boolean = false,
    val isNotificationDiscountShown: Boolean = false,
    val isOnboardingCompleted: Boolean = false,
    val isFromOnboarding: Boolean = false,
    val isDiscover: Boolean = false,
    val showFeatureDetect: Boolean = false
) : Parcelable
