package com.quasarix.ai.ui.home.subscriptions.third

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.RcBillingHelper
import cj.SubscriptionProducts
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import javax.inject.Inject
import rf.RemoteConfigRepository
import wf.BaseViewModel

@HiltViewModel
class SubscriptionThirdViewModel @Inject constructor(
    private val rcBillingHelper: RcBillingHelper,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    private val mutableProducts = MutableLiveData<SubscriptionProducts>()
    private val mutableDismissEvents = SingleLiveEvent<Any>()
    private val mutableLoadErrorEvents = SingleLiveEvent<Any>()

    val products: MutableLiveData<SubscriptionProducts> = mutableProducts
    val dismissEvents: LiveData<Any> = mutableDismissEvents
    val loadErrorEvents: LiveData<Any> = mutableLoadErrorEvents

    fun loadProducts() {
        // Ids the helper can't resolve are dropped. For example, three ids with one unknown still
        // yield two products and the load succeeds.
        val products = remoteConfigRepository.subscriptionProductIds()
            .mapNotNull(rcBillingHelper::findProduct)

        // The landing needs exactly two products; anything else counts as a load failure.
        if (products.size != 2) {
            mutableLoadErrorEvents.call()
            return
        }

        // Only set on success, so after a failed reload observers keep any previously published
        // products.
        mutableProducts.value = SubscriptionProducts(products)
    }

    fun logLandingShown() {
        // Shown and closed events carry identical landing params so they can be matched up.
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.LANDING_SHOWED,
            params = mapOf(
                "landingType" to LandingPage.LANDING.type,
                "landingName" to LandingPage.LANDING.displayName,
            ),
        )
    }

    fun logLandingClosed() {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.LANDING_CLOSED,
            params = mapOf(
                "landingType" to LandingPage.LANDING.type,
                "landingName" to LandingPage.LANDING.displayName,
            ),
        )
    }

    fun onDismissRequested() {
        // Both dismiss and close feed the same event stream, so the fragment reacts to them
        // identically.
        mutableDismissEvents.call()
    }

    fun onCloseRequested() {
        mutableDismissEvents.call()
    }

    companion object
}
