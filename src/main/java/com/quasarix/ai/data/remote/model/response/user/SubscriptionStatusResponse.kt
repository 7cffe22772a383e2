/*
 * Gson-read subscription status made of a premium flag and an optional payment type string.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class SubscriptionStatusResponse(
    @SerializedName("premium")
    val premium: Boolean,

    @SerializedName("paymentType")
    val paymentType: String?
)
