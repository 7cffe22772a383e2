/*
 * Describes one country's pricing for a package: raw price and trial price strings, currency, and
 * display texts, where only the trial text may be null.
 */
package com.quasarix.ai.data.remote.model.request.zotlo

import com.google.gson.annotations.SerializedName

data class ZotloPackagePriceResponse(
    @SerializedName("country")
    val country: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("trialPrice")
    val trialPrice: String,
    @SerializedName("priceText")
    val priceText: String,
    @SerializedName("trialPriceText")
    val trialPriceText: String?
)
