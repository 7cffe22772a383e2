/*
 * Gson maps the guide nested in each ClientProduct into this class, with gift, giftSchedule and
 * quantity as plain integers.
 */
package com.quasarix.ai.data.remote.model.response.purchase

import com.google.gson.annotations.SerializedName

/**
 * The remoteConfig package has a class with this same simple name, so imports must pick the right
 * package.
 */
data class ProductGuide(
    @SerializedName("id")
    val id: Int,

    @SerializedName("gift")
    val gift: Int,

    @SerializedName("giftSchedule")
    val giftSchedule: Int,

    @SerializedName("quantity")
    val quantity: Int
)
