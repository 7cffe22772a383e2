/*
 * One selectable choice within a step, filled by Gson from JSON; the key subTitle lands in
 * subtitle, and feature nests an OnboardingFeature.
 */
package com.quasarix.ai.data.remote.model.response.onboarding

import com.google.gson.annotations.SerializedName

/**
 * Only id and type are non-null Ints, while the other fields stay nullable for absent keys.
 */
data class Option(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("value") val value: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("subTitle") val subtitle: String?,
    @SerializedName("media") val media: String?,
    @SerializedName("nextStepId") val nextStepId: Int?,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String?,
    @SerializedName("feature") val feature: OnboardingFeature?,
)
