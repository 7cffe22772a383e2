/*
 * Body for the paid avatar-flow call; Gson writes each field under its @SerializedName key, which
 * matches the property name.
 */
package com.quasarix.ai.data.remote.model.request.avatar.flow

import com.google.gson.annotations.SerializedName

data class AvatarFlowPaidRequest(
    @SerializedName("taskId")
    val taskId: Int,
    @SerializedName("transactionId")
    val transactionId: String,
    @SerializedName("productId")
    val productId: String,
    @SerializedName("paymentType")
    val paymentType: String,
)
