/*
 * Parcelable subscription-screen arguments: an optional Uri plus an onboarding-visit flag that
 * defaults to false.
 */
package com.quasarix.ai.ui.home.subscriptions

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubscriptionArguments(
    val uri: Uri?,
    val visitFromOnboarding: Boolean = false,
) : Parcelable
