package com.quasarix.ai.ui.home.subscriptions.fullAccessTimeline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AnalyticsEvent
import bf.AmplitudeEventLogger
import cf.LandingPage
import cf.RcBillingHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import javax.inject.Inject
import rf.RemoteConfigRepository
import ui.SubscriptionLandingState
import vi.TimelinePages
import wf.BaseViewModel

@HiltViewModel
class SubscriptionFullAccessTimelineViewModel @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger,
): BaseViewModel() {

    private val landingState = MutableLiveData<SubscriptionLandingState>()
    private val navigateEvent = SingleLiveEvent<Any>()
    private val pageChangedEvent = SingleLiveEvent<Any>()

    val landingStateLiveData: LiveData<SubscriptionLandingState> = landingState
    val navigateEventSource = navigateEvent
    val pageChangedEventSource = pageChangedEvent

    /**
     * The state is built once per view model, so it survives configuration changes. Product ids
     * with no product from rcBillingHelper are dropped, which means products can be shorter than
     * productIds or empty.
     */
    init {
        landingState.value =
            SubscriptionLandingState(
                products = remoteConfigRepository.productIds.mapNotNull(rcBillingHelper::findProduct),
                pages = TimelinePages.getPages(),
            )
    }

    /**
     * SingleLiveEvent sends each call once, so a rotation does not replay navigation and reopen
     * the upsell dialog.
     */
    fun triggerNavigate() {
        navigateEvent.call()
    }

    /**
     * If no state exists, copy gives null and the state becomes null, but the pageChanged event is
     * still sent. Indexes 0 to 2 match the three page options in order.
     */
    fun selectFirstPage() {
        landingState.value = landingStateLiveData.value?.copy(selectedPage = 0)
        pageChangedEvent.call()
    }

    fun selectSecondPage() {
        landingState.value = landingStateLiveData.value?.copy(selectedPage = 1)
        pageChangedEvent.call()
    }

    fun selectThirdPage() {
        landingState.value = landingStateLiveData.value?.copy(selectedPage = 2)
        pageChangedEvent.call()
    }

    fun logLandingClosed() {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.LANDING_CLOSED,
            params = mapOf(
                "landingType" to LandingPage.FULL_ACCESS_TIMELINE_LANDING.type,
                "landingName" to LandingPage.FULL_ACCESS_TIMELINE_LANDING.displayName,
            ),
        )
    }

    fun logLandingShown() {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.LANDING_SHOWED,
            params = mapOf(
                "landingType" to LandingPage.FULL_ACCESS_TIMELINE_LANDING.type,
                "landingName" to LandingPage.FULL_ACCESS_TIMELINE_LANDING.displayName,
            ),
        )
    }
}
