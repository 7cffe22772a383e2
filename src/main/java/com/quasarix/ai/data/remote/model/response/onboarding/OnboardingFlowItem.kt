/*
 * Pairs one onboarding step with its selectable options, and the options list may be null.
 */
package com.quasarix.ai.data.remote.model.response.onboarding

import com.google.gson.annotations.SerializedName

data class OnboardingFlowItem(
    @SerializedName("step") val step: Step,
    @SerializedName("options") val options: List<Option>?,
)
