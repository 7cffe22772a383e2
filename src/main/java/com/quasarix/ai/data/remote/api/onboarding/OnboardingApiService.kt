/*
 * A Retrofit suspending GET to "onboarding/flow" that decodes a list of OnboardingFlowItem.
 */
package com.quasarix.ai.data.remote.api.onboarding

import com.quasarix.ai.data.remote.model.response.onboarding.OnboardingFlowItem

import retrofit2.http.GET

interface OnboardingApiService {
    @GET("onboarding/flow")
    suspend fun getOnboardingFlow(): List<OnboardingFlowItem>
}
