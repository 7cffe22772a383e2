/*
 * Gson body carrying one non-null email.
 */
package com.quasarix.ai.data.remote.model.request.user

import com.google.gson.annotations.SerializedName

data class UpdateUserEmailRequest(
    @SerializedName("email")
    val email: String
)
