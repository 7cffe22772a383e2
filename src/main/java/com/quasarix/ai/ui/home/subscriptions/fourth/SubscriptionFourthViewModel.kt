/*
 * Holds plan state for a subscription landing page and logs when it is shown and closed.
 * loadProducts maps remote-config product ids to billing products and publishes a PlanState, or
 * fires a one-shot error event instead. Selecting a plan copies that state with a new selectedPlan
 * and fires a plan-selected event, so selection only changes anything after loadProducts has
 * published state.
 */
package com.quasarix.ai.ui.home.subscriptions.fourth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.RcBillingHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import rf.RemoteConfigRepository
import ti.PlanState
import wf.BaseViewModel
import javax.inject.Inject

/**
 * Provides state and handling for the fourth subscription landing page.
 */
@HiltViewModel
class SubscriptionFourthViewModel @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {
    private val state = MutableLiveData<PlanState>()
    private val planSelectedEvent = SingleLiveEvent<Any>()
    private val errorEvent = SingleLiveEvent<Any>()

    val stateLiveData: LiveData<PlanState> = state
    val planSelectedEvents: LiveData<Any> = planSelectedEvent
    val errorEvents: LiveData<Any> = errorEvent

    // Loads ordered products or triggers error state unless exactly two products are available.
    fun loadProducts() {
        val identifiers = remoteConfigRepository.subscriptionProductIds()
        // Ids with no matching product are dropped, so three ids with one unknown still yield two
        // products.
        val products = identifiers.mapNotNull { identifier ->
            rcBillingHelper.findProduct(identifier)
        }
        // Fewer or more than two found products, including none, end in the error event and leave
        // state untouched.
        if (products.size != 2) {
            errorEvent.call()
            return
        }
        state.value = PlanState(products = products)
    }

    // Captures analytics event for landing display.
    fun logLandingShown() {
        val landingPage = LandingPage.CAT
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_SHOWED, mapOf(
                "landingType" to landingPage.type,
                "landingName" to landingPage.displayName
            )
        )
    }

    // Captures analytics event for landing dismissal.
    fun logLandingClosed() {
        val landingPage = LandingPage.CAT
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_CLOSED, mapOf(
                "landingType" to landingPage.type,
                "landingName" to landingPage.displayName
            )
        )
    }

    // Updates selected plan to monthly.
    fun selectMonthlyPlan() {
        // With no loaded state the value stays null, yet the plan-selected event still fires.
        state.value = state.value?.copy(selectedPlan = 1)
        planSelectedEvent.call()
    }

    // Updates selected plan to yearly.
    fun selectYearlyPlan() {
        state.value = state.value?.copy(selectedPlan = 2)
        planSelectedEvent.call()
    }

    companion object
}
