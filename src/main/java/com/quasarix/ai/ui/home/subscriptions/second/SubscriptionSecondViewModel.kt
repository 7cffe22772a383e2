/*
 * Holds the subscription screen's state and turns its actions into one-shot SingleLiveEvent
 * signals. loadProducts builds the state once from remote-config product ids that the billing
 * helper can resolve. selectPlan and triggerPurchase read the state's autoRenew flag to choose
 * between an annual and a monthly event. setAutoRenew copies the state with the new flag, and the
 * two log methods send landing analytics.
 */
package com.quasarix.ai.ui.home.subscriptions.second

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import core.SubscriptionState
import cf.LandingPage
import cf.RcBillingHelper
import com.quasarix.ai.ui.home.subscriptions.SubscriptionArguments
import com.revenuecat.purchases.models.StoreProduct
import df.SingleLiveEvent
import ff.BooleanUtils
import javax.inject.Inject
import rf.RemoteConfigRepository
import wf.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class SubscriptionSecondViewModel @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    /**
     * Stays null until loadProducts finds exactly two products; loadProducts treats a non-null
     * value as already loaded.
     */
    private val mutableState = MutableLiveData<SubscriptionState>()
    private val onAutoRenewEvent = SingleLiveEvent<Any>()
    private val onMonthlyProductEvent = SingleLiveEvent<StoreProduct>()
    private val onAnnualProductEvent = SingleLiveEvent<StoreProduct>()
    private val onPurchaseMonthlyEvent = SingleLiveEvent<Any>()
    private val onPurchaseAnnualEvent = SingleLiveEvent<Any>()
    private val onProductsUnavailableEvent = SingleLiveEvent<Any>()

    val stateLive: MutableLiveData<SubscriptionState> get() = mutableState
    val autoRenewEvents: LiveData<Any> get() = onAutoRenewEvent
    val monthlyProductLive: LiveData<StoreProduct> get() = onMonthlyProductEvent
    val annualProductLive: LiveData<StoreProduct> get() = onAnnualProductEvent
    val purchaseMonthlyLive: LiveData<Any> get() = onPurchaseMonthlyEvent
    val purchaseAnnualLive: LiveData<Any> get() = onPurchaseAnnualEvent
    val productsUnavailableLive: LiveData<Any> get() = onProductsUnavailableEvent

    /**
     * With autoRenew true, the selected product goes out on the annual event, otherwise on the
     * monthly one; a null state passes a null flag to isTrue.
     */
    fun selectPlan() {
        with(stateLive.value) {
            if (BooleanUtils.isTrue(this?.autoRenew)) {
                onAnnualProductEvent.value = this?.selectedProduct
            } else {
                onMonthlyProductEvent.value = this?.selectedProduct
            }
        }
    }

    fun triggerPurchase() {
        with(stateLive.value) {
            if (BooleanUtils.isTrue(this?.autoRenew)) {
                onPurchaseAnnualEvent.call()
            } else {
                onPurchaseMonthlyEvent.call()
            }
        }
    }

    fun logLandingClosed() {
        val landingPage = LandingPage.FREE_TRIAL_SUBSCRIPTION
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_CLOSED,
            mapOf("landingType" to landingPage.type, "landingName" to landingPage.displayName)
        )
    }

    fun setAutoRenew(autoRenew: Boolean) {
        // If no state is loaded, copy is skipped and the state stays null, but the event below
        // still fires.
        mutableState.value = mutableState.value?.copy(autoRenew = autoRenew)
        onAutoRenewEvent.call()
    }

    fun logLandingShown() {
        val landingPage = LandingPage.FREE_TRIAL_SUBSCRIPTION
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_SHOWED,
            mapOf("landingType" to landingPage.type, "landingName" to landingPage.displayName)
        )
    }

    fun loadProducts(args: SubscriptionArguments) {
        if (stateLive.value != null) {
            return
        }

        // Ids that findProduct can't resolve are dropped, so three ids with one unknown still give
        // two products and pass the check below.
        val products = remoteConfigRepository.productIds().mapNotNull(rcBillingHelper::findProduct)
        if (products.size != 2) {
            // The state is left null here, so a later loadProducts call tries again.
            onProductsUnavailableEvent.call()
            return
        }

        // The image uri and the onboarding flag come from the arguments and are stored in the
        // state.
        mutableState.value = SubscriptionState(products, imageUri = args.uri, fromOnboarding = args.visitFromOnboarding)
    }

    companion object
}
