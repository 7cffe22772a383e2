/*
 * Holds the landing product for a result-landing bottom sheet and logs its shown and closed
 * analytics events. The product is looked up once, at construction, from the landing id in remote
 * config, so state already has a value when the first observer subscribes. Both log methods send
 * the same landingType and landingName pair for the prompt-share landing and differ only in the
 * event name.
 */
package com.quasarix.ai.ui.home.subscriptions.resultLanding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.RcBillingHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import rf.RemoteConfigRepository
import wf.BaseViewModel
import xi.ResultLandingState
import javax.inject.Inject

@HiltViewModel
class ResultLandingBottomSheetViewModel
    @Inject
    constructor(
        private val remoteConfigRepository: RemoteConfigRepository,
        private val rcBillingHelper: RcBillingHelper,
        private val amplitudeEventLogger: AmplitudeEventLogger,
    ) : BaseViewModel() {
        private val mutableState = MutableLiveData<ResultLandingState>()

        val state: LiveData<ResultLandingState> = mutableState

        // Runs during construction, before any observer can attach. Whatever findProduct returns
        // for the configured id is stored as it is, with no check.
        init {
            val product = rcBillingHelper.findProduct(remoteConfigRepository.getLandingProductId())
            mutableState.value = ResultLandingState(product = product)
        }

        // Each call logs one LANDING_CLOSED event. Nothing here stops repeated calls.
        fun logLandingClosed() {
            val params =
                mapOf(
                    "landingType" to LandingPage.PROMPT_SHARE_LANDING.type,
                    "landingName" to LandingPage.PROMPT_SHARE_LANDING.displayName,
                )
            amplitudeEventLogger.logEvent(
                AnalyticsEvent.LANDING_CLOSED,
                params,
            )
        }

        // Uses the same parameter map as logLandingClosed, so the shown and closed events for this
        // landing share landingType and landingName values.
        fun logLandingShown() {
            val params =
                mapOf(
                    "landingType" to LandingPage.PROMPT_SHARE_LANDING.type,
                    "landingName" to LandingPage.PROMPT_SHARE_LANDING.displayName,
                )
            amplitudeEventLogger.logEvent(
                AnalyticsEvent.LANDING_SHOWED,
                params,
            )
        }
    }
