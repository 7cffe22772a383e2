/*
 * Gson maps the remote-config guide into this class, which pairs a landingId with its list of
 * ProductGuideResponse entries.
 */
package com.quasarix.ai.data.remote.model.response.remoteConfig

import com.google.gson.annotations.SerializedName

data class ProductGuide(
    @SerializedName("landingId")
    val landingId: Int,
    @SerializedName("products")
    val products: List<ProductGuideResponse>
)
