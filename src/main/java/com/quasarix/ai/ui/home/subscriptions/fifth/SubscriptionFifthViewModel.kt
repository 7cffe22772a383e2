/*
 * Builds the state for the two-plan landing from product ids in remote config, resolved through
 * the billing helper, and keeps the selected plan in that state. The fragment observes the state,
 * a one-shot event for each plan tap and a one-shot error event. loadProducts must run before any
 * selection, because the select calls copy the existing state and leave it null otherwise.
 */
package com.quasarix.ai.ui.home.subscriptions.fifth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.RcBillingHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import javax.inject.Inject
import ri.SubscriptionState
import rf.RemoteConfigRepository
import wf.BaseViewModel

@HiltViewModel
class SubscriptionFifthViewModel @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger
): BaseViewModel() {
    private val mutableState = MutableLiveData<SubscriptionState>()
    private val mutablePlanSelected = SingleLiveEvent<Any>()
    private val mutableError = SingleLiveEvent<Any>()

    val state: LiveData<SubscriptionState>
    get() = mutableState

    val planSelectedEvent: LiveData<Any>
        get() = mutablePlanSelected

    val errorEvent: LiveData<Any>
        get() = mutableError

    fun loadProducts() {
        val productIds = remoteConfigRepository.getLandingProductIds()
        // Ids the billing helper cannot find are dropped, so three ids with one unknown still give
        // two products.
        val products = productIds.mapNotNull { rcBillingHelper.findProduct(it) }

        // The landing shows exactly two plans
        if (products.size != 2) {
            // Fires the error event and leaves state unset, for example when one of two ids is not
            // found.
            mutableError.call()
            return
        }

        mutableState.value = SubscriptionState(
            products = products
        )
    }

    fun logLandingShown() {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_SHOWED,
            mapOf(
                "landingType" to LandingPage.CAT.type,
                "landingName" to LandingPage.CAT.displayName
            )
        )
    }

    fun logLandingClosed() {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_CLOSED,
            mapOf(
                "landingType" to LandingPage.CAT.type,
                "landingName" to LandingPage.CAT.displayName
            )
        )
    }

    fun selectFirstPlan() {
        val currentState = mutableState.value
        // With no state yet this stores null, which the fragment's non-null observer skips; the
        // haptic event still fires.
        mutableState.value = currentState?.copy(selectedPlan = 1)
        mutablePlanSelected.call()
    }

    fun selectSecondPlan() {
        val currentState = mutableState.value
        mutableState.value = currentState?.copy(selectedPlan = 2)
        mutablePlanSelected.call()
    }

    companion object
}
