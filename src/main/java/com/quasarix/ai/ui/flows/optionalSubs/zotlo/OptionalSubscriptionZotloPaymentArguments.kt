/*
 * Carries the payment form URL, product id and price into the payment fragment.
 */
package com.quasarix.ai.ui.flows.optionalSubs.zotlo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OptionalSubscriptionZotloPaymentArguments(
    val formUrl: String,
    val productId: String,
    val price: String
) : Parcelable
