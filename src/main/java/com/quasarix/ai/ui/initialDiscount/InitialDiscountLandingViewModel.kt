/*
 * Holds the state of the discount offer screen. It resolves the original and discounted products,
 * hands the chosen product to the activity for billing, and after a purchase picks the completion
 * route or the error route. The product pair sits in MutableLiveData, which keeps its latest value
 * for later observers; errors, completion and selection use SingleLiveEvent. Purchases and
 * cancellations are also logged to the analytics logger.
 */
package com.quasarix.ai.ui.initialDiscount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.PurchaseSource
import cf.RcBillingHelper
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import ej.ProductPair
import ff.orFalse
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import of.PreferencesRepository
import pf.UserRepository
import wf.BaseViewModel

@HiltViewModel
class InitialDiscountLandingViewModel @Inject constructor(
    private val preferencesRepository: PreferencesRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val userRepository: UserRepository,
) : BaseViewModel() {
    private val productsState = MutableLiveData<ProductPair>()
    private val errorEvent = SingleLiveEvent<Any>()
    private val purchaseCompletedEvent = SingleLiveEvent<Any>()
    private val selectedProduct = SingleLiveEvent<StoreProduct>()

    val productsLiveData: LiveData<ProductPair> = productsState
    val errorLiveData: LiveData<Any> = errorEvent
    val purchaseCompletedLiveData: LiveData<Any> = purchaseCompletedEvent
    val selectedProductLiveData: LiveData<StoreProduct> = selectedProduct

    /**
     * Null is dropped, which covers a tap before the product pair has been bound.
     */
    fun selectProduct(product: StoreProduct?) {
        product?.let {
            selectedProduct.value = product
        }
    }

    fun emitErrorEvent() {
        errorEvent.call()
    }

    fun onProductPurchased(
        purchase: StoreTransaction,
        purchaseInfo: CustomerInfo,
        product: StoreProduct,
    ) {
        // The user lookup runs on the IO dispatcher, and each event is raised back on Main, where
        // the activity observes it.
        viewModelScope.launch(Dispatchers.IO) {
            val user = userRepository.getUser()
            val isSubscribed = user?.isSubscribed.orFalse()

            // An earlier-shown discount or an active subscription sends the error event, which the
            // activity turns into navigation home. Otherwise the completion event opens the
            // paywall. A null user counts as not subscribed through orFalse.
            if (preferencesRepository.isDiscountShown() || isSubscribed) {
                withContext(Dispatchers.Main) {
                    errorEvent.call()
                }
            } else {
                withContext(Dispatchers.Main) {
                    purchaseCompletedEvent.call()
                }
            }
        }
        // This runs right after the coroutine is launched, not inside it. The purchase is
        // therefore logged whichever event follows, and usually before the user check ends.
        trackPurchased(product)
    }

    fun onPurchaseError(error: PurchasesError, product: StoreProduct) {
        // Only cancellations are tracked. Other errors are neither logged nor turned into events,
        // so the screen stays open as it is.
        if (error.code == PurchasesErrorCode.PurchaseCancelledError) {
            trackPurchaseCancelled(product)
        }
    }

    private fun trackPurchaseCancelled(product: StoreProduct) {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.PURCHASE_CANCELLED,
            mapOf(
                "product" to product.sku,
                "price" to product.price,
                "landingType" to LandingPage.TIMELINE_LANDING_WITH_INSPIRES.displayName
            )
        )
    }

    /**
     * Uses the same product, price and landing type keys as the cancel event, plus paymentType, so
     * the two events line up in analytics.
     */
    private fun trackPurchased(product: StoreProduct) {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.PURCHASED,
            mapOf(
                "product" to product.sku,
                "price" to product.price,
                "landingType" to LandingPage.TIMELINE_LANDING_WITH_INSPIRES.displayName,
                "paymentType" to PurchaseSource.STORE.value
            )
        )
    }

    fun loadProducts(arguments: InitialDiscountArguments) {
        val discountData = arguments.discountData
        val originalProduct = rcBillingHelper.findProduct(discountData.originalProductId)
        val discountProduct = rcBillingHelper.findProduct(discountData.discountedProductId)

        // Both ids must resolve through the billing helper. If either one is unknown, the error
        // event sends the user home instead of showing a partial offer.
        if (originalProduct != null && discountProduct != null) {
            productsState.value = ProductPair(originalProduct, discountProduct)
        } else {
            errorEvent.call()
        }
    }
}
