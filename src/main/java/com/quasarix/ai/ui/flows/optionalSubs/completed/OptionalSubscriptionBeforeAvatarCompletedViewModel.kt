/*
 * Exposes a single action that sends the completion-screen-shown event through the injected
 * Amplitude logger; the completed fragment calls it from onCreate.
 */
package com.quasarix.ai.ui.flows.optionalSubs.completed

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class OptionalSubscriptionBeforeAvatarCompletedViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    fun logAvatarFlowCompleted() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_COMPLETED_SHOWED)
    }
}
