/*
 * Describes one onboarding screen as it arrives in JSON, keeping its type as a raw integer.
 */
package com.quasarix.ai.data.remote.model.response.onboarding

import com.google.gson.annotations.SerializedName

data class Step(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("mediaTitle") val mediaTitle: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("media") val media: String?,
    @SerializedName("type") val type: Int,
) {
    /**
     * Computed on every read and not a stored field, so an unmapped type such as 9 gives null.
     */
    val stepType: OnboardingFlowStepType?
        get() = OnboardingFlowStepType.from(type)
}
