package com.quasarix.ai.ui.home.subscriptions.timeline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.RcBillingHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dj.SubscriptionItem
import rf.RemoteConfigRepository
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class SubscriptionTimelineViewModel @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {
    /**
     * No value is ever set when no product resolves, so observers never fire and the layout keeps
     * its empty state.
     */
    private val mutableItem = MutableLiveData<SubscriptionItem>()
    val item: LiveData<SubscriptionItem> = mutableItem

    init {
        // Runs once per ViewModel instance, so the landing page config is read only at creation,
        // not on rotation.
        val product = rcBillingHelper.findProduct(remoteConfigRepository.getLandingProductId())
        if (product != null) mutableItem.value = SubscriptionItem(product)
    }

    fun trackLandingClosedOnDestroy() {
        amplitudeEventLogger.log(
            AnalyticsEvent.LANDING_CLOSED,
            mapOf("landingType" to LandingPage.BEGGAR.type, "landingName" to LandingPage.BEGGAR.displayName)
        )
    }

    /**
     * Logs the same event and parameters as trackLandingClosedOnDestroy.
     */
    fun trackLandingClosedOnCreate() {
        amplitudeEventLogger.log(
            AnalyticsEvent.LANDING_CLOSED,
            mapOf("landingType" to LandingPage.BEGGAR.type, "landingName" to LandingPage.BEGGAR.displayName)
        )
    }
}
