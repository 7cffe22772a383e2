/*
 * Logs an analytics event through the injected Amplitude logger when the notified screen is shown,
 * and keeps no state of its own.
 */
package com.quasarix.ai.ui.flows.optionalSubs.notified

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class OptionalSubscriptionBeforeAvatarNotifiedViewModel @Inject constructor(
    private val eventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    fun logAvatarFlowShown() {
        eventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_NOTIFIED_SHOWED)
    }
}
