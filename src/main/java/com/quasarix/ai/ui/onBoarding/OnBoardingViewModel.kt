/*
 * Drives the onboarding flow by turning each user step into a one-shot event on one of five
 * streams that the hosting activity observes. The streams cover in-app navigation, the product to
 * buy, error text, the switch to home and dismissal. Purchase results come back through
 * onPurchaseSuccess and onPurchaseFailed, which log analytics and then either finish onboarding or
 * surface the error. On creation it also fetches categories in the background to warm the image
 * cache.
 */
package com.quasarix.ai.ui.onBoarding

import android.app.Application
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.PurchaseSource
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.subscriptions.SubscriptionArguments
import com.quasarix.ai.ui.onBoarding.third.OnBoardingThirdFragmentArguments
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import of.PreferencesRepository
import qf.ApiRepository
import wf.BaseViewModel
import yf.OnBoardingNavigation

@HiltViewModel
class OnBoardingViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val app: Application,
    private val preferencesRepository: PreferencesRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    /**
     * Each stream is a private SingleLiveEvent exposed as read-only LiveData, so only this class
     * can emit on it.
     */
    private val _navigation = SingleLiveEvent<OnBoardingNavigation>()
    val navigation: LiveData<OnBoardingNavigation> = _navigation

    private val _products = SingleLiveEvent<StoreProduct>()
    val products: LiveData<StoreProduct> = _products

    private val _errorMessages = SingleLiveEvent<String?>()
    val errorMessages: LiveData<String?> = _errorMessages

    /**
     * Home and dismiss events carry no payload, and their observers react only to the event
     * itself.
     */
    private val _homeNavigation = SingleLiveEvent<Any?>()
    val homeNavigation: LiveData<Any?> = _homeNavigation

    private val _dismissNavigation = SingleLiveEvent<Any?>()
    val dismissNavigation: LiveData<Any?> = _dismissNavigation

    init {
        // Preloads the category thumbnails into Glide's cache.
        viewModelScope.launch(Dispatchers.IO) {
            // If the categories request fails, getOrNull yields null and nothing is preloaded; the
            // failure is not reported to the user.
            apiRepository.categories().getOrNull()?.also {
                // Uses the application context so the request is not tied to any screen's
                // lifecycle. Each URL is thumbUrl followed by the category's thumb, so a base of
                // "base/" and a thumb of "cat.png" give "base/cat.png".
                with(app) {
                    Glide.with(this)
                        .load(it.categories.map { category -> "${it.thumbUrl}${category.thumb}" })
                        .skipMemoryCache(false)
                        .preload()
                }
            }
        }
    }

    fun onProductSelected(product: StoreProduct?) {
        // A null product is ignored, so no purchase starts and no error is shown.
        if (product != null) {
            _products.send(product)
        }
    }

    fun onOnboardingFinished() {
        // The completed flag is persisted before the home event is emitted.
        preferencesRepository.markOnboardingCompleted()
        _homeNavigation.call()
    }

    fun onDismiss() {
        _dismissNavigation.call()
    }

    fun onGetStartedClicked() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.ON_BOARDING_GET_STARTED)
        _navigation.send(OnBoardingNavigation(R.id.onBoardingSecondFragment))
    }

    /**
     * Passes the chosen image to the subscription screen and marks the visit as coming from
     * onboarding.
     */
    fun onSecondPageSelected(imageUri: Uri) {
        _navigation.send(
            OnBoardingNavigation(
                destId = R.id.subscriptionFragment,
                args = bundleOf(
                    "SubscriptionSecondArguments" to SubscriptionArguments(
                        uri = imageUri,
                        visitFromOnboarding = true
                    ),
                )
            )
        )
    }

    /**
     * Only the product is used; the transaction and customer info are ignored. The purchase is
     * tracked first, then onboarding completes, which leads to home.
     */
    fun onPurchaseSuccess(purchase: StoreTransaction, purchaserInfo: CustomerInfo, product: StoreProduct) {
        trackPurchased(product)
        onOnboardingFinished()
    }

    fun onPurchaseFailed(error: PurchasesError, product: StoreProduct) {
        // A user cancel is only logged. Any other error emits its underlying message, which may be
        // null, in which case the activity shows the generic error text.
        if (error.code == PurchasesErrorCode.PurchaseCancelledError) {
            trackPurchaseCancelled(product)
        } else {
            _errorMessages.send(error.underlyingErrorMessage)
        }
    }

    fun onPromptSelected(promptName: String) {
        amplitudeEventLogger.logEvent(AnalyticsEvent.ON_BOARDING_PROMPTS_SELECTED, mapOf("prompt" to promptName))
        _navigation.send(
            OnBoardingNavigation(
                destId = R.id.onBoardingThirdFragment,
                args = bundleOf(
                    "OnBoardingThirdArguments" to OnBoardingThirdFragmentArguments(promptName = promptName)
                )
            )
        )
    }

    /**
     * Both purchase events report the free-trial landing type, and only the purchased event also
     * adds the store as the payment type.
     */
    private fun trackPurchaseCancelled(product: StoreProduct) {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.PURCHASE_CANCELLED,
            eventProperties = mapOf(
                "product" to product.sku,
                "price" to product.price,
                "landingType" to LandingPage.FREE_TRIAL_SUBSCRIPTION.displayName,
            )
        )
    }


    private fun trackPurchased(product: StoreProduct) {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.PURCHASED,
            eventProperties = mapOf(
                "product" to product.sku,
                "price" to product.price,
                "landingType" to LandingPage.FREE_TRIAL_SUBSCRIPTION.displayName,
                "paymentType" to PurchaseSource.STORE.value,
            )
        )
    }
}
