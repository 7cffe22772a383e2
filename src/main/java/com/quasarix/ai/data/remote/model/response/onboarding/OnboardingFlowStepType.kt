/*
 * Maps the integer step codes from JSON onto named onboarding step kinds.
 */
package com.quasarix.ai.data.remote.model.response.onboarding

enum class OnboardingFlowStepType(val value: Int) {
    INITIAL_STEP(0),
    TEXT2AVATAR(1),
    TEXT2IMAGE(2),
    AVATAR(3),
    WELCOME_STEP(4),
    ;

    companion object {
        /**
         * An unknown code such as 7 yields null instead of throwing.
         */
        fun from(value: Int) = OnboardingFlowStepType.entries.find { it.value == value }
    }
}
