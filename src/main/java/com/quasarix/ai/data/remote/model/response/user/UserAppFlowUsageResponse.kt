/*
 * Gson-read record pairing a numeric ID with whether it was used for an avatar.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class UserAppFlowUsageResponse(
    @SerializedName("id")
    val id: Int,

    @SerializedName("isUsedForAvatar")
    val isUsedForAvatar: Boolean,
)
