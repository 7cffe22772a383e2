/*
 * Builds the landing state from product ids in remote config, resolved through the billing helper,
 * and accepts only exactly two resolved products. With a different count it emits a one-shot event
 * instead of a state. On success it reports the receipt's landing as shown to the API in the
 * background. Both analytics methods tag their events with the same landing page.
 */
package com.quasarix.ai.ui.home.subscriptions.expiredReceipt.landing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.RcBillingHelper
import com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup.ExpiredReceiptDiscountLandingPopupArguments
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pi.DiscountLandingState
import qf.ApiRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class ExpiredReceiptDiscountLandingViewModel @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val apiRepository: ApiRepository,
) : BaseViewModel() {

    private val mutableState = MutableLiveData<DiscountLandingState>()
    private val mutableEvents = SingleLiveEvent<Any>()

    val state: LiveData<DiscountLandingState> = mutableState
    val events: LiveData<Any> = mutableEvents

    fun loadProducts(arguments: ExpiredReceiptDiscountLandingPopupArguments) {
        val productIds = remoteConfigRepository.getExpiredSubscriptionLandingProducts()
        val products = buildList {
            // Unresolved ids are dropped: three ids with one unknown give two products and pass,
            // while two ids with one unknown give one and fail.
            productIds.forEach { productId ->
                val product = rcBillingHelper.findProduct(productId)
                if (product != null) add(product)
            }
        }

        if (products.size != 2) {
            // State stays unset on this path, so a purchase click would pass a null product.
            mutableEvents.call()
            return
        }

        mutableState.value = DiscountLandingState(products = products)
        launchExpiredLandingShown(arguments)
    }

    fun logLandingShown() {
        // The same constant supplies both the type and the display name for the shown and closed
        // events.
        val landingPage = LandingPage.TIMELINE_OFFER_LANDING
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_SHOWED,
            mapOf("landingType" to landingPage.type, "landingName" to landingPage.displayName),
        )
    }

    fun logLandingClosed() {
        val landingPage = LandingPage.TIMELINE_OFFER_LANDING
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_CLOSED,
            mapOf("landingType" to landingPage.type, "landingName" to landingPage.displayName),
        )
    }

    fun launchExpiredLandingShown(arguments: ExpiredReceiptDiscountLandingPopupArguments) {
        // Runs on the IO dispatcher without reporting its outcome, and it is cancelled if the view
        // model is cleared first.
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.setExpiredLandingShowed(arguments.receiptId)
        }
    }
}
