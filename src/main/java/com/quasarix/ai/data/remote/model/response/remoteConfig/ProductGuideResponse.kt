/*
 * Gson maps each remote-config product entry into this class. The JSON key icon is read into
 * iconUrl, which may be null, and coin is an integer.
 */
package com.quasarix.ai.data.remote.model.response.remoteConfig

import com.google.gson.annotations.SerializedName

data class ProductGuideResponse(
    @SerializedName("productId")
    val productId: String,
    @SerializedName("icon")
    val iconUrl: String?,
    @SerializedName("coin")
    val coin: Int
)
