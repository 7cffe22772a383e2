/*
 * Records the AVATAR_FLOW_COMPLETED_SHOWED analytics event through the injected Amplitude logger,
 * once per logCompletedShown call, which the completion fragment makes from its onCreate.
 */
package com.quasarix.ai.ui.flows.forceSubs.completed

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class ForceSubscriptionAfterAvatarCompletedViewModel @Inject constructor(
    val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    fun logCompletedShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_COMPLETED_SHOWED)
    }
}
