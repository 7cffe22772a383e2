/*
 * Wraps an optional user attribution with isOk and success flags and a message, mapped from JSON
 * by Gson.
 */
package com.quasarix.ai.data.remote.model.response.attribution

import com.google.gson.annotations.SerializedName

data class UserAttributionResponse(
    @SerializedName("userAttribution")
    val userAttribution: UserAttributionData?,
    @SerializedName("isOk")
    val isOk: Boolean,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String
)
