/*
 * Backs a subscription scroll screen by exposing the configured store product and a list of scroll
 * items as LiveData. At construction it looks up the product whose id comes from remote config,
 * then fills the item list. The scroll type from remote config decides whether the list holds
 * review items or landing items. The same scroll type, mapped to a landing page, labels the
 * analytics events sent when the landing is shown or closed.
 */
package com.quasarix.ai.ui.home.subscriptions.scroll

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.RcBillingHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import rf.RemoteConfigRepository
import wf.BaseViewModel
import yi.StoreProductState
import zi.LandingItem
import zi.ReviewItem
import zi.SubscriptionScrollItem
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
internal class SubscriptionScrollViewModel @Inject constructor(
    val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    private val _product = MutableLiveData<StoreProductState>()
    val product: LiveData<StoreProductState>
        get() = _product

    private val _scrollItems = MutableLiveData<List<SubscriptionScrollItem>>()
    val scrollItems: LiveData<List<SubscriptionScrollItem>>
        get() = _scrollItems

    /**
     * If no product matches the configured id, _product is never set and observers of product
     * receive no value.
     */
    init {
        val storeProduct =
            rcBillingHelper.findProduct(remoteConfigRepository.getProductId())
        storeProduct?.let {
            _product.value = StoreProductState(it)
        }
        loadScrollItems()
    }

    fun logLandingShown() {
        // Nothing is logged when either fromId returns null, because each ?.let stops the chain.
        ScrollType.fromId(remoteConfigRepository.getScrollType())
            ?.let { LandingPage.fromId(it.landingPageId) }
            ?.let {
                amplitudeEventLogger.logEvent(
                    AnalyticsEvent.LANDING_SHOWED, mapOf(
                        "landingType" to it.type,
                        "landingName" to it.displayName
                    )
                )
            }
    }

    fun logLandingClosed() {
        ScrollType.fromId(remoteConfigRepository.getScrollType())
            ?.let { LandingPage.fromId(it.landingPageId) }
            ?.let {
                amplitudeEventLogger.logEvent(
                    AnalyticsEvent.LANDING_CLOSED, mapOf(
                        "landingType" to it.type,
                        "landingName" to it.displayName
                    )
                )
            }
    }


    /**
     * Each call launches a new coroutine that replaces the whole list rather than appending to it.
     */
    fun loadScrollItems() {
        // Items are built off the main thread, then published on the main thread
        viewModelScope.launch(Dispatchers.IO) {
            // Only REVIEW selects reviews, so a null or any other scroll type falls through to
            // landing items.
            if (ScrollType.fromId(remoteConfigRepository.getScrollType()) == ScrollType.REVIEW) {
                val reviewItems = ReviewItem.all().map { item ->
                    SubscriptionScrollItem(reviewItem = item)
                }
                // LiveData.value may only be assigned on the main thread, so assigning it from the
                // IO dispatcher would throw.
                withContext(Dispatchers.Main) {
                    _scrollItems.value = reviewItems
                }
            } else {
                val landingItems = LandingItem.all().map { item ->
                    SubscriptionScrollItem(landingItem = item)
                }
                withContext(Dispatchers.Main) {
                    _scrollItems.value = landingItems
                }
            }
        }
    }
}
