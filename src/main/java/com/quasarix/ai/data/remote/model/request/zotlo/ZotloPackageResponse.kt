/*
 * Models one subscription package with its period and trial terms, a default price and currency,
 * and per-country price entries. The two helper methods use these entries to resolve display
 * strings for a given country.
 */
package com.quasarix.ai.data.remote.model.request.zotlo

import com.google.gson.annotations.SerializedName

data class ZotloPackageResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("packageId")
    val packageId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("packageType")
    val packageType: String,
    @SerializedName("period")
    val period: Int,
    @SerializedName("periodType")
    val periodType: String,
    @SerializedName("trialPeriod")
    val trialPeriod: Int,
    @SerializedName("trialPeriodType")
    val trialPeriodType: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("trialPrice")
    val trialPrice: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("prices")
    val prices: List<ZotloPackagePriceResponse>
) {
    /**
     * Returns the priceText of the first prices entry whose country matches ignoring case; with no
     * match it falls back to price and currency joined by a space, e.g. "9.99 USD".
     */
    fun getFullPrice(country: String): String {
        val priceResponse = this.prices.find {
            it.country.lowercase() == country.lowercase()
        }
        return priceResponse?.priceText ?: "${this.price} ${this.currency}"
    }

    /**
     * Uses the same lookup as getFullPrice, but it also falls back to trialPrice plus currency
     * when the matching entry's trialPriceText is null, because the elvis covers both cases.
     */
    fun getFullTrialPrice(country: String): String {
        val priceResponse = this.prices.find {
            it.country.lowercase() == country.lowercase()
        }
        return priceResponse?.trialPriceText ?: "${this.trialPrice} ${this.currency}"
    }
}
