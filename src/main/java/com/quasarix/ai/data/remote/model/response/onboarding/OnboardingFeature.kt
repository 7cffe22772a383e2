/*
 * Gson-mapped feature holding a title and name, each null when absent in the JSON.
 */
package com.quasarix.ai.data.remote.model.response.onboarding

import com.google.gson.annotations.SerializedName

data class OnboardingFeature(
    @SerializedName("title") val title: String?,
    @SerializedName("name") val name: String?,
)
