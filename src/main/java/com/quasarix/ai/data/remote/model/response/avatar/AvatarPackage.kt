/*
 * Gson response model pairing a package id with a quantity.
 */
package com.quasarix.ai.data.remote.model.response.avatar

import com.google.gson.annotations.SerializedName

data class AvatarPackage(
    @SerializedName("id") val id: Int,
    @SerializedName("quantity") val quantity: Int
)
