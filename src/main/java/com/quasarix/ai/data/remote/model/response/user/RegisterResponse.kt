/*
 * Gson-read registration reply holding a save flag from JSON key isSaved plus the user record.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @SerializedName("isSaved")
    val saved: Boolean,

    @SerializedName("user")
    val user: UserResponse
)
