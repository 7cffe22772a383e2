/*
 * Reports the showing and closing of the expired-receipt discount popup to the analytics logger.
 * It keeps no state, so callers decide when and how often each event fires.
 */
package com.quasarix.ai.ui.home.subscriptions.expiredReceipt.dialog

import bf.AnalyticsEvent
import bf.AmplitudeEventLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class ExpiredReceiptDiscountLandingPopupViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    /**
     * Each call logs again, with no guard against repeats.
     */
    fun trackPopupShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.EXPIRED_RECEIPT_LANDING_POPUP_SHOWED)
    }

    fun trackPopupClosed() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.EXPIRED_RECEIPT_LANDING_POPUP_CLOSED)
    }
}
