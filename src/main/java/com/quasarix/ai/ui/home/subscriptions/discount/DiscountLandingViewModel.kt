/*
 * Resolves the original and discounted products of a notification discount through RcBillingHelper
 * and exposes them as DiscountState. If either product cannot be found, it fires a one-shot event
 * instead. It also logs discount shown and closed analytics.
 */
package com.quasarix.ai.ui.home.subscriptions.discount

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import wf.BaseViewModel
import cf.RcBillingHelper
import com.quasarix.ai.push.NotificationDiscountData
import common.DiscountState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import df.SingleLiveEvent

@HiltViewModel
class DiscountLandingViewModel @Inject constructor(
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {
    private val mutableState = MutableLiveData<DiscountState>()
    val state: LiveData<DiscountState> = mutableState

    /**
     * One-shot channel for the lookup failure; the fragment never reads its payload.
     */
    private val mutableEvents = SingleLiveEvent<Any>()
    val events: LiveData<Any> = mutableEvents

    fun logDiscountClosed() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.DISCOUNT_CLOSED)
    }

    fun logDiscountShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.DISCOUNT_SHOWED)
    }

    fun loadDiscountProducts(notificationDiscountData: NotificationDiscountData) {
        val modelOriginalProduct =
            rcBillingHelper.findProduct(notificationDiscountData.originalProductId)
        val modelDiscountedProduct =
            rcBillingHelper.findProduct(notificationDiscountData.discountedProductId)
        // Both products are required: if either id is unknown, no state is set and only the event
        // fires, so state keeps any earlier value.
        if (modelOriginalProduct == null || modelDiscountedProduct == null) {
            mutableEvents.call()
        } else {
            mutableState.value =
                DiscountState(
                    originalProduct = modelOriginalProduct,
                    discountedProduct = modelDiscountedProduct,
                )
        }
    }
}
