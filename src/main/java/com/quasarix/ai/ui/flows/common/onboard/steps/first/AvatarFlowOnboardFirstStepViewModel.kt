/*
 * Sends one analytics event through the injected Amplitude logger to record that the first
 * onboarding step was shown; the fragment calls it from onCreate.
 */
package com.quasarix.ai.ui.flows.common.onboard.steps.first

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class AvatarFlowOnboardFirstStepViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    fun logFirstStepShown() =
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_ONBOARD_FIRST_STEP_SHOWED)
}
