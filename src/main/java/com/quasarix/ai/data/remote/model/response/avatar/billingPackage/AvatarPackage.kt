/*
 * Gson-mapped avatar package record holding an id and a quantity.
 */
package com.quasarix.ai.data.remote.model.response.avatar.billingPackage

import com.google.gson.annotations.SerializedName

data class AvatarPackage(
    @SerializedName("id") val id: Int,
    @SerializedName("quantity") val quantity: Int
)
