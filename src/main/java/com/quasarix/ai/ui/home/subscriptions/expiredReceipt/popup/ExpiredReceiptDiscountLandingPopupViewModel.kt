/*
 * Gives the expired-receipt discount popup two calls that each log one analytics event, one for
 * when it is shown and one for when it is closed; it holds no state.
 */
package com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class ExpiredReceiptDiscountLandingPopupViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {
    fun logPopupShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.EXPIRED_RECEIPT_LANDING_POPUP_SHOWED)
    }

    fun logPopupClosed() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.EXPIRED_RECEIPT_LANDING_POPUP_CLOSED)
    }
}
