/*
 * Models one unused avatar purchase receipt read from a response by Gson.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class NonUsedAvatarReceiptsResponse(
    @SerializedName("productId") val productId: String?,
    @SerializedName("transactionId") val transactionId: String,
    @SerializedName("paymentType") val paymentType: String?
)
