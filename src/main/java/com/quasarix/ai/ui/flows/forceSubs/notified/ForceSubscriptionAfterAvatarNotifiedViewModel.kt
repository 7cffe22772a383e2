/*
 * Hilt-injected view model whose one job is sending the notified-screen-shown event to the
 * Amplitude logger, which the fragment calls from onCreate.
 */
package com.quasarix.ai.ui.flows.forceSubs.notified

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class ForceSubscriptionAfterAvatarNotifiedViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    fun logNotifiedShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_NOTIFIED_SHOWED)
    }

}
