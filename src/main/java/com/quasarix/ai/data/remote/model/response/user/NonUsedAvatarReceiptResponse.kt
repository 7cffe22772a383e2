/*
 * Gson-read receipt record whose transaction ID is declared non-null, while product ID and payment
 * type may be null.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class NonUsedAvatarReceiptResponse(
    @SerializedName("productId")
    val productId: String?,

    @SerializedName("transactionId")
    val transactionId: String,

    @SerializedName("paymentType")
    val paymentType: String?
)
