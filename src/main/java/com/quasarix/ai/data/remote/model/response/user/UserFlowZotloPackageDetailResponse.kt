/*
 * Gson fills this model from package-detail JSON; periods are counts paired with unit strings, and
 * prices stay strings.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class UserFlowZotloPackageDetailResponse(
    @SerializedName("period") val period: Int,
    @SerializedName("periodType") val periodType: String,
    @SerializedName("trialPeriod") val trialPeriod: Int,
    @SerializedName("trialPeriodType") val trialPeriodType: String,
    @SerializedName("price") val price: String,
    @SerializedName("trialPrice") val trialPrice: String,
    @SerializedName("currency") val currency: String
) {
    /**
     * Only trialPeriod decides: any nonzero value, even a negative one, counts as introductory,
     * whatever trialPrice holds.
     */
    fun hasIntroductoryPrice(): Boolean {
        return this.trialPeriod != 0
    }
}
