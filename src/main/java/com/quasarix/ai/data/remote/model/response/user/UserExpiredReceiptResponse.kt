/*
 * Gson-read expired receipt with a numeric ID and type; landingShowedDate stays null when the JSON
 * omits it.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

import java.util.Date

data class UserExpiredReceiptResponse(
    @SerializedName("id")
    val id: Int,

    @SerializedName("type")
    val type: Int,

    @SerializedName("landingShowedDate")
    val landingShowedDate: Date?
)
