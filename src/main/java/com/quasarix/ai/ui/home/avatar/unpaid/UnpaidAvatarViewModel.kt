/*
 * Drives an unpaid-avatar landing screen by keeping one UiState in LiveData, replaced by a
 * modified copy on each update, plus separate LiveData events for the store flow, purchase
 * requests, a form URL and form closing. On creation it seeds the state, starts the close-button
 * timer and logs a shown event. Clearing the ViewModel logs a closed event. onContinueClicked
 * either signals the store flow or asks the API for a form URL, and that request's loading,
 * success and error results drive the progress flag.
 */
package com.quasarix.ai.ui.home.avatar.unpaid

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.LandingPage
import cf.PurchaseSource
import cf.StoreProduct
import com.quasarix.ai.data.remote.model.request.zotlo.ZotloCreateFormUrlRequest
import df.SingleLiveEvent
import dh.PurchaseRequest
import ff.orFalse
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pf.UserFlowRepository
import qf.ApiRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel
import wh.UiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class UnpaidAvatarViewModel @Inject constructor(
    val apiRepository: ApiRepository,
    val userFlowRepository: UserFlowRepository,
    val remoteConfigRepository: RemoteConfigRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    /**
     * Every writer builds the new value from uiState.value?.copy(...), so the seed set in init
     * must exist first; otherwise each update would store null.
     */
    private val uiStateData = MutableLiveData<UiState>()
    private val storeEventData = SingleLiveEvent<Any>()
    private val purchaseRequestData = SingleLiveEvent<PurchaseRequest>()
    private val closeFormEventData = SingleLiveEvent<Any>()
    /**
     * First is the form URL and second the current product name, each an empty string when absent.
     */
    private val formUrlEventData = SingleLiveEvent<Pair<String, String>>()

    val uiState: LiveData<UiState> = uiStateData
    val storeEvent: LiveData<Any> = storeEventData
    val purchaseRequest: LiveData<PurchaseRequest> = purchaseRequestData
    val closeFormEvent: LiveData<Any> = closeFormEventData
    val formUrlEvent: LiveData<Pair<String, String>> = formUrlEventData

    init {
        // Set before the timer and logging start so later copies have a base state.
        uiStateData.value = UiState()
        manageLandingCloseButton()
        trackLandingShown()
    }

    fun trackLandingShown() {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_SHOWED, mapOf(
                "landingType" to LandingPage.UNPAID_AVATAR.type,
                "landingName" to LandingPage.UNPAID_AVATAR.displayName
            )
        )
    }

    fun setArguments(arguments: UnpaidAvatarArguments) {
        // Purchase info is read on the IO dispatcher and the state is written on Main; if
        // getPurchaseInfo returns null, the state stays unchanged.
        viewModelScope.launch(Dispatchers.IO) {
            userFlowRepository.getPurchaseInfo()?.let { purchaseInfo ->
                val randomAvatarImages = arguments.randomAvatarImages
                val quantity = arguments.quantity
                val packageDetail = purchaseInfo.zotloPackage
                val purchaseSource = purchaseInfo.purchaseSource

                withContext(Dispatchers.Main) {
                    uiStateData.value = uiState.value?.copy(
                        randomAvatarImages = randomAvatarImages,
                        quantity = quantity,
                        packageDetail = packageDetail,
                        purchaseSource = purchaseSource
                    )
                }
            }
        }
    }

    override fun onCleared() {
        // Logged before super.onCleared(), while the ViewModel is still intact.
        trackLandingClosed()
        super.onCleared()
    }

    fun createFormUrlForZotlo(productId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.createFormUrl(
                ZotloCreateFormUrlRequest(packageId = productId)
            ).collect {
                // LOADING turns progress on, SUCCESS emits the URL pair and then turns it off, and
                // ERROR fires closeFormEvent and turns it off.
                when (it.status) {
                    ResourceStatus.LOADING -> {
                        withContext(Dispatchers.Main) {
                            uiStateData.value =
                                uiState.value?.copy(
                                    isInProgress = true
                                )
                        }
                    }

                    ResourceStatus.SUCCESS -> {
                        withContext(Dispatchers.Main) {
                            formUrlEventData.value =
                                Pair(
                                    it.data?.formUrl.orEmpty(),
                                    uiState.value?.productName.orEmpty()
                                )
                            uiStateData.value =
                                uiState.value?.copy(
                                    isInProgress = false
                                )
                        }
                    }

                    ResourceStatus.ERROR -> {
                        withContext(Dispatchers.Main) {
                            closeFormEventData.call()
                            uiStateData.value =
                                uiState.value?.copy(
                                    isInProgress = false
                                )
                        }
                    }
                }
            }
        }
    }

    /**
     * A null state counts as not in progress.
     */
    fun isInProgress(): Boolean = uiStateData.value?.isInProgress.orFalse()

    fun manageLandingCloseButton() {
        // viewModelScope is cancelled when the ViewModel is cleared, so a pending delay then never
        // reveals the button.
        viewModelScope.launch {
            // The close button becomes visible after the configured number of seconds
            delay(remoteConfigRepository.closeButtonDelaySeconds * 1000L)
            withContext(Dispatchers.Main) {
                uiStateData.value = uiState.value?.copy(isCloseButtonVisible = true)
            }
        }
    }

    fun setInProgress(inProgress: Boolean) {
        // Assigns value directly, so callers must be on the main thread, as LiveData requires for
        // setValue.
        uiStateData.value = uiState.value?.copy(isInProgress = inProgress)
    }

    fun postPurchaseRequest(
        arguments: UnpaidAvatarArguments,
        storeProduct: StoreProduct
    ) {
        // Combines the store product's sku, title and price with the task and payment type taken
        // from the arguments.
        purchaseRequestData.value = PurchaseRequest(
            sku = storeProduct.product.sku,
            productName = storeProduct.title,
            taskId = arguments.taskId,
            paymentType = arguments.paymentType,
            price = storeProduct.product.price
        )
    }

    fun onContinueClicked(arguments: UnpaidAvatarArguments) {
        // Only the STORE payment type goes to the store event; every other type requests a form
        // URL for arguments.productId.
        if (arguments.paymentType == PurchaseSource.STORE) {
            storeEventData.call()
        } else {
            createFormUrlForZotlo(arguments.productId)
        }
    }

    fun trackLandingClosed() {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.LANDING_CLOSED, mapOf(
                "landingType" to LandingPage.UNPAID_AVATAR.type,
                "landingName" to LandingPage.UNPAID_AVATAR.displayName
            )
        )
    }
}
