package com.quasarix.ai.ui.home.avatar.packages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.PackageSkuType
import cf.PurchaseSource
import request.AvatarPackageRequest
import com.quasarix.ai.data.remote.model.response.avatar.billingPackage.AvatarPackage
import com.revenuecat.purchases.models.StoreProduct
import df.SingleLiveEvent
import extensions.orFalse
import extensions.orZero
import fh.Gender
import jf.ResourceStatus
import packages.AvatarPackageDecider
import packages.AvatarPackagesState
import usecase.GenerateAvatarUseCase
import wf.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AvatarPackagesViewModel
@Inject
constructor(
    private val avatarPackageDecider: AvatarPackageDecider,
    private val generateAvatarUseCase: GenerateAvatarUseCase,
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {
    private val mutableState = MutableLiveData<AvatarPackagesState>()
    private val mutableErrorEvent = SingleLiveEvent<Any>()
    private val mutableSuccessEvent = SingleLiveEvent<Any>()
    // A single-shot event, so an observer that reattaches does not start the purchase again.
    private val mutablePurchaseProduct = SingleLiveEvent<StoreProduct>()
    private val mutablePaywallEvent = SingleLiveEvent<Any>()
    private var pendingRequest: AvatarPackageRequest? = null

    val state: LiveData<AvatarPackagesState> = mutableState
    val errorEvent: LiveData<Any> = mutableErrorEvent
    val successEvent: LiveData<Any> = mutableSuccessEvent
    val purchaseProduct: LiveData<StoreProduct> = mutablePurchaseProduct
    val paywallEvent: LiveData<Any> = mutablePaywallEvent

    fun initialize(
        arguments: AvatarPackagesArguments,
        premium: Boolean,
    ) {
        // The ViewModel outlives configuration changes, so only the first call builds state. Later
        // calls keep the current tab, loading flag and products.
        if (mutableState.value == null) {
            val products = avatarPackageDecider.getProducts(premium)
            val selectedPhotoIds = arguments.styleIds
            // With null styleIds the photo count is 0. The tab starts at 0, the same value
            // resetState restores.
            mutableState.value =
                AvatarPackagesState(
                    selectedPhotoIds?.size.orZero(),
                    products,
                    0,
                    premium,
                )
        }
    }

    fun refreshPackages(premium: Boolean) {
        // Products are reloaded only when the premium flag actually changes. If state was never
        // initialized, the copy stays null and nothing is set.
        if (mutableState.value?.isPremium != premium) {
            val products = avatarPackageDecider.getProducts(premium)
            mutableState.value =
                mutableState.value?.copy(
                    products = products,
                    isPremium = premium,
                )
        }
    }

    fun emitPurchaseProduct() {
        // Nothing is emitted while there is no state or no selected product.
        mutableState.value?.selectedProduct?.let {
            mutablePurchaseProduct.value = it
        }
    }

    fun selectFirstTab() {
        mutableState.value = mutableState.value?.copy(tab = 1)
    }

    fun selectSecondTab() {
        mutableState.value = mutableState.value?.copy(tab = 2)
    }

    fun resetState() {
        mutableState.value = mutableState.value?.copy(tab = 0)
    }

    fun startGenerateAfterPurchase(
        gender: Gender,
        avatarStyles: List<Int>?,
        avatarPackages: List<AvatarPackage>?,
        product: StoreProduct,
        orderId: String,
    ) {
        // fromSku may return null. The package lookup then matches nothing and the request falls
        // back to id 1.
        val skuType = PackageSkuType.fromProductId(product.sku)
        val request =
            AvatarPackageRequest(
                product.sku,
                orderId,
                // Falls back to package id 1 when no package matches the purchased quantity
                avatarPackages?.find { skuType != null && it.quantity == skuType.quantity }?.id ?: 1,
                gender,
                avatarStyles,
                PurchaseSource.STORE,
            )
        // The request is kept so retryGenerate resends the same sku and orderId after an error. It
        // is cleared only on success.
        pendingRequest = request

        generateAvatarPack(request)
    }

    fun onPremiumRequired() {
        // A null state counts as not showing the paywall, so the event still fires before
        // initialize.
        if (!mutableState.value?.showPaywall.orFalse()) {
            mutablePaywallEvent.call()
        }
    }

    fun retryGenerate() {
        // Does nothing when no purchase is pending, or once a generation has succeeded.
        val request = pendingRequest ?: return
        generateAvatarPack(request)
    }

    fun logLandingShown() {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_SHOWED,
            mapOf(
                "landingType" to LandingPage.AVATAR.type,
                "landingName" to LandingPage.AVATAR.displayName,
            ),
        )
    }

    fun logLandingClosed() {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_CLOSED,
            mapOf(
                "landingType" to LandingPage.AVATAR.type,
                "landingName" to LandingPage.AVATAR.displayName,
            ),
        )
    }

    fun generateAvatarPack(packageRequest: AvatarPackageRequest) {
        // The status callback writes LiveData through value, which must run on the main thread.
        // Main is therefore named explicitly.
        viewModelScope.launch(context = Dispatchers.Main) {
            generateAvatarUseCase.execute(packageRequest) { status ->
                when (status) {
                    ResourceStatus.LOADING -> showLoading()
                    ResourceStatus.SUCCESS -> onGenerateSuccessHandled()
                    ResourceStatus.ERROR -> hideLoadingAndShowError()
                    else -> {}
                }
            }
        }
    }

    private fun hideLoadingAndShowError() {
        mutableState.value =
            mutableState.value?.copy(
                isLoading = false,
            )
        // Loading is cleared before the error event, so the error is not shown over a spinner.
        mutableErrorEvent.call()
    }

    private fun showLoading() {
        mutableState.value =
            mutableState.value?.copy(
                isLoading = true,
            )
    }

    private fun onGenerateSuccessHandled() {
        // The success event fires first, then the pending request is dropped so a later retry
        // cannot regenerate a paid pack.
        mutableSuccessEvent.call()
        pendingRequest = null
    }
}
