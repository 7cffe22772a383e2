/*
 * Backs a discount landing shown for an expired subscription receipt. loadProducts takes product
 * ids from remote config and resolves each through the billing helper. With exactly two products,
 * it publishes them through products and reports the landing as shown to the API on the IO
 * dispatcher. Otherwise it logs an analytics event and signals event, so observers should watch
 * both LiveData.
 */
package com.quasarix.ai.ui.home.subscriptions.expiredReceipt.fragment

import bf.AnalyticsEvent
import bf.AmplitudeEventLogger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.BillingSource
import cf.RcBillingHelper
import df.SingleLiveEvent
import com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup.ExpiredReceiptDiscountLandingPopupArguments
import dagger.hilt.android.lifecycle.HiltViewModel
import com.revenuecat.purchases.models.StoreProduct
import ah.LandingProducts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.inject.Inject
import rf.RemoteConfigRepository
import qf.ApiRepository
import wf.BaseViewModel

@HiltViewModel
class ExpiredReceiptDiscountLandingViewModel @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val apiRepository: ApiRepository
) : BaseViewModel() {

    private val mutableProducts = MutableLiveData<LandingProducts>()
    /**
     * Carries no payload; it only tells the view that the product check failed.
     */
    private val mutableEvent = SingleLiveEvent<Any>()

    val products: LiveData<LandingProducts> = mutableProducts
    val event: LiveData<Any> = mutableEvent


    fun loadProducts(arguments: ExpiredReceiptDiscountLandingPopupArguments) {
        val products = mutableListOf<StoreProduct>()

        // Ids that findProduct cannot resolve are dropped, so the size check covers bad config ids
        // and unknown products alike.
        val productIds = remoteConfigRepository.getExpiredSubscriptionLandingProducts()

        for (id in productIds) {
            val product = rcBillingHelper.findProduct(id)
            if (product != null) {
                products.add(product)
            }
        }
        // Example: three ids with two resolving gives size 2 and passes, but one resolving fails;
        // a duplicated id adds the same product twice and can pass.
        if (products.size != PRODUCT_SIZE) {
            logUnexpectedProductCount()
            mutableEvent.call()
            return
        }
        mutableProducts.value = LandingProducts(products)
        // Only runs after products are published, so the API records a landing the view can show.
        setExpiredLandingShowed(arguments)
    }

    fun logUnexpectedProductCount() {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.UNEXPECTED_PRODUCT_COUNT,
            mapOf<String, Any>(
                "type" to BillingSource.EXPIRED_RECEIPT_LANDING.value
            )
        )
    }

    fun setExpiredLandingShowed(arguments: ExpiredReceiptDiscountLandingPopupArguments) {
        // Tied to viewModelScope, so the call is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val id = arguments.receiptId
            apiRepository.setExpiredLandingShowed(id)
        }
    }

    fun logLandingShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.EXPIRED_RECEIPT_LANDING_SHOWED)
    }

    fun logLandingClosed() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.EXPIRED_RECEIPT_LANDING_CLOSED)
    }

    companion object {
        private const val PRODUCT_SIZE = 2
    }
}
