/*
 * Carries a styling prompt with its category, an onboarding flag and an optional prompt language
 * code, which Gson serializes under the annotated JSON keys.
 */
package com.quasarix.ai.data.remote.model.request.styling

import com.google.gson.annotations.SerializedName

data class StylingRequest(
    @SerializedName("prompt")
    val prompt: String,
    @SerializedName("categoryId")
    val categoryId: Int,
    @SerializedName("onBoarding")
    val isOnBoarding: Boolean,
    @SerializedName("promptLanguageCode")
    val languageCode: String?
)
