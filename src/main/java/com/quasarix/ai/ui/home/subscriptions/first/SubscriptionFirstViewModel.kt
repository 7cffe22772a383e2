package com.quasarix.ai.ui.home.subscriptions.first

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.RcBillingHelper
import df.SingleLiveEvent
import javax.inject.Inject
import rf.RemoteConfigRepository
import si.SubscriptionState
import wf.BaseViewModel

class SubscriptionFirstViewModel @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    private val mutableState = MutableLiveData<SubscriptionState>()
    private val mutableSelectionEvent = SingleLiveEvent<Any>()
    private val mutableErrorEvent = SingleLiveEvent<Any>()

    val state: MutableLiveData<SubscriptionState> = mutableState
    val selectionEvents: LiveData<Any> = mutableSelectionEvent
    val errorEvents: LiveData<Any> = mutableErrorEvent

    /**
     * Products come from remote config ids resolved by the billing helper; unknown ids are
     * dropped.
     */
    fun loadProducts() {
        val products = remoteConfigRepository.subscriptionProductIds()
            .mapNotNull { productId -> rcBillingHelper.findProduct(productId) }

        // Exactly two products are required; any other count, including zero or three, raises an
        // error event and leaves state unset.
        if (products.size != 2) {
            mutableErrorEvent.call()
            return
        }

        mutableState.value = SubscriptionState(products = products)
    }

    fun logLandingShown() {
        amplitudeEventLogger.logEvent(
            name = AnalyticsEvent.LANDING_SHOWED,
            params = mapOf(
                "landingType" to LandingPage.SUBSCRIPTION.type,
                "landingName" to LandingPage.SUBSCRIPTION.displayName,
            ),
        )
    }

    fun logLandingClosed() {
        amplitudeEventLogger.logEvent(
            name = AnalyticsEvent.LANDING_CLOSED,
            params = mapOf(
                "landingType" to LandingPage.SUBSCRIPTION.type,
                "landingName" to LandingPage.SUBSCRIPTION.displayName,
            ),
        )
    }

    fun selectMonthly() {
        // Indices 1 and 2 mark the monthly and yearly options; before a successful load state
        // stays null, yet the selection event still fires.
        mutableState.value = mutableState.value?.copy(selectedIndex = 1)
        mutableSelectionEvent.call()
    }

    fun selectYearly() {
        mutableState.value = mutableState.value?.copy(selectedIndex = 2)
        mutableSelectionEvent.call()
    }

    companion object

}
