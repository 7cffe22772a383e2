/*
 * Gson-read avatar task summary holding an in-progress flag plus active and total task counts, all
 * non-null primitives.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class UserAvatarInfoResponse(
    @SerializedName("anyTaskInProgress")
    val anyTaskInProgress: Boolean,

    @SerializedName("activeTaskCount")
    val activeTaskCount: Int,

    @SerializedName("totalTaskCount")
    val totalTaskCount: Int
)
