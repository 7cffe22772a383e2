/*
 * Parcelable holder for a payment form URL, task id, product id and price.
 */
package com.quasarix.ai.ui.home.avatar.unpaid.zotlo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UnpaidAvatarZotloPaymentArguments(
    val formUrl: String,
    val taskId: Int,
    val productId: String,
    val price: String,
) : Parcelable
