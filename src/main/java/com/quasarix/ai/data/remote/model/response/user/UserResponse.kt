package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("id")
    val id: Int
)
