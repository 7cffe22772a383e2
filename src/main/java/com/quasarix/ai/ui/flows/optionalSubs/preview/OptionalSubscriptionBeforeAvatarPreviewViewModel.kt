/*
 * Runs a paywall screen shown before avatar previews. It builds one PreviewState from stored
 * purchase info and the cached avatar images, then adds either a store product or a Zotlo package,
 * depending on the purchase source. The screen observes the state and one-shot events (close,
 * upgrade, product, error, form URL) through read-only LiveData wrappers. setParameters must run
 * first, because every other state update copies the current value and does nothing while it is
 * null. Repository work runs on IO, and each state write switches back to Main.
 */
package com.quasarix.ai.ui.flows.optionalSubs.preview

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import qf.ApiRepository
import fg.AvatarStyle
import wf.BaseViewModel
import cf.LandingPage
import cf.PurchaseSource
import cf.RcBillingHelper
import com.quasarix.ai.data.remote.model.request.zotlo.ZotloCreateFormUrlRequest
import com.revenuecat.purchases.models.StoreProduct
import dagger.hilt.android.lifecycle.HiltViewModel
import ff.orFalse
import df.SingleLiveEvent
import entity.PurchaseInfo
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import javax.inject.Inject
import uistate.PreviewState
import pf.UserFlowRepository

@HiltViewModel
class OptionalSubscriptionBeforeAvatarPreviewViewModel @Inject constructor(
    private val application: Application,
    val userFlowRepository: UserFlowRepository,
    private val rcBillingHelper: RcBillingHelper,
    val apiRepository: ApiRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    /**
     * Stays null until setParameters builds the first state; later writes copy the current value
     * and change single fields.
     */
    private val mutableState: MutableLiveData<PreviewState> = MutableLiveData()
    val state: LiveData<PreviewState> = mutableState

    private val closeEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val closeEventLive: LiveData<Any> = closeEvent

    /**
     * Fires when no purchase info exists, when the store product can't be found, or when continue
     * is clicked before a purchase.
     */
    private val upgradeEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val upgradeEventLive: LiveData<Any> = upgradeEvent

    private val productEvent: SingleLiveEvent<StoreProduct> = SingleLiveEvent()
    val productLive: LiveData<StoreProduct> = productEvent

    private val errorEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    val errorEventLive: LiveData<Any> = errorEvent

    private val formUrlEvent: SingleLiveEvent<Triple<String, String, String>> = SingleLiveEvent()
    val formUrlLive: LiveData<Triple<String, String, String>> = formUrlEvent

    init {
        logLandingShown()
    }

    /**
     * For STORE purchases, the product id is resolved through the billing helper. A missing
     * product sends the user to the upgrade flow instead of leaving the state without a product.
     * Other sources copy the Zotlo package into the state again.
     */
    private suspend fun handlePaymentType(userFlow: PurchaseInfo) {
        if (userFlow.purchaseSource == PurchaseSource.STORE) {
            val product = rcBillingHelper.findProduct(userFlow.productId)
            if (product == null) {
                withContext(Main) { upgradeEvent.call() }
            } else {
                withContext(Main) {
                    mutableState.value = state.value?.copy(storeProduct = product)
                }
            }
        } else {
            withContext(Main) {
                mutableState.value = state.value?.copy(zotloPackage = userFlow.zotloPackage)
            }
        }
    }

    fun setParameters(styles: List<AvatarStyle>) {
        // Only the first call builds the state; later calls return early and keep the styles
        // passed the first time.
        if (state.value != null) return

        viewModelScope.launch(IO) {
            val userFlow = userFlowRepository.getPurchaseInfo()
            if (userFlow == null) {
                withContext(Main) { upgradeEvent.call() }
            } else {
                // Reading the cache directory touches the disk, so it happens here on IO before
                // switching to Main.
                val photos = loadAvatarPhotos()
                withContext(Main) {
                    mutableState.value = PreviewState(
                        purchaseSource = userFlow.purchaseSource,
                        zotloPackage = userFlow.zotloPackage,
                        avatarPhotos = photos,
                        avatarStyles = styles
                    )
                }
                // This runs after the state is assigned on Main, so the copy inside it has a
                // non-null state to build on.
                handlePaymentType(userFlow)
            }
        }
    }

    /**
     * Produces one file Uri per entry in the cache subfolder; if the folder is missing, listFiles
     * returns null and the result is an empty list.
     */
    private fun loadAvatarPhotos() = File(application.cacheDir, "generateAvatarPhotos")
        .listFiles()?.map { Uri.fromFile(it) }.orEmpty()

    fun setInProgress(inProgress: Boolean) {
        mutableState.value = state.value?.copy(inProgress = inProgress)
    }

    fun onContinueClicked() {
        // Once the state is marked as purchased, continue does nothing; otherwise it opens the
        // upgrade flow.
        if (state.value?.isPurchased.orFalse()) return
        upgradeEvent.call()
    }

    fun onSubscribeClicked() {
        // A resolved store product goes to the screen for purchase; without one, for example for
        // non-store sources, the Zotlo web form is requested instead.
        val product = state.value?.storeProduct
        if (product != null) {
            productEvent.value = product
        } else {
            createFormUrlForZotlo()
        }
    }

    fun onPurchaseStatusChanged(status: ResourceStatus) {
        // isPurchased is written before the close event fires, so the state already holds the
        // final purchase flag when the screen closes.
        mutableState.value = state.value?.copy(isPurchased = status.isPurchased)
        if (status.isDone) closeEvent.call()
    }

    //region Analytics
    private fun logLandingShown() {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.LANDING_SHOWED,
            eventProperties = mapOf(
                "landingType" to LandingPage.AVATAR_BEGGAR.type,
                "landingName" to LandingPage.AVATAR_BEGGAR.displayName
            )
        )
    }

    private fun logLandingClosed() {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.LANDING_CLOSED,
            eventProperties = mapOf(
                "landingType" to LandingPage.AVATAR_BEGGAR.type,
                "landingName" to LandingPage.AVATAR_BEGGAR.displayName
            )
        )
    }
    //endregion

    override fun onCleared() {
        // Logs the closed event, mirroring the shown event logged in init, before the parent
        // cleanup runs.
        logLandingClosed()
        super.onCleared()
    }

    fun createFormUrlForZotlo() {
        viewModelScope.launch(IO) {
            // Re-reads the purchase info here; if it is absent, an empty product id is sent in the
            // request and returned in the triple.
            val productId = userFlowRepository.getPurchaseInfo()?.productId.orEmpty()
            apiRepository.createFormUrl(ZotloCreateFormUrlRequest(productId)).collect {
                when (it.status) {
                    // The loading flag is set here and cleared in both the success and error
                    // branches; other statuses leave it as it is.
                    ResourceStatus.LOADING -> {
                        withContext(Main) {
                            mutableState.value = state.value
                                ?.copy(isFormUrlLoading = true)
                        }
                    }
                    ResourceStatus.SUCCESS -> {
                        withContext(Main) {
                            // Missing data yields an empty URL instead of skipping the event; the
                            // product id, URL and price are sent together as one triple.
                            val formUrl = it.data?.formUrl.orEmpty()
                            // The price comes from the Zotlo package held in the state and is
                            // empty if no package was stored.
                            val price = state.value?.zotloPackage?.price.orEmpty()
                            formUrlEvent.value = Triple(productId, formUrl, price)
                            mutableState.value = state.value
                                ?.copy(isFormUrlLoading = false)
                        }
                    }
                    ResourceStatus.ERROR -> {
                        withContext(Main) {
                            errorEvent.call()
                            mutableState.value = state.value
                                ?.copy(isFormUrlLoading = false)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
}
