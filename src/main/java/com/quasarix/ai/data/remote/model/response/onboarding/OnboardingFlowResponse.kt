/*
 * Names the whole onboarding flow payload as a plain list of step-and-options items.
 */
package com.quasarix.ai.data.remote.model.response.onboarding

typealias OnboardingFlowResponse = List<OnboardingFlowItem>
