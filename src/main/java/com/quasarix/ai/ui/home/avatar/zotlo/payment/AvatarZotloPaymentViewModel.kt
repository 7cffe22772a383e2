/*
 * Turns a finished card payment into an avatar-pack generation request and exposes its progress to
 * the screen. startPayment logs the purchase, maps the product to a package id, keeps the request
 * in pendingOrder and passes it to the use case. The status callback then sets isLoading in the
 * shared PaymentEvent state and fires a one-shot error or success event; success also clears
 * pendingOrder. Every state update copies the current PaymentEvent, so each one depends on the
 * value seeded in init.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import state.PaymentEvent
import cf.PackageSkuType
import cf.PurchaseSource
import ch.AvatarPackageRequest
import com.quasarix.ai.data.remote.model.response.avatar.billingPackage.AvatarPackage
import df.SingleLiveEvent
import ff.BooleanUtils
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nj.GenerateAvatarUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class AvatarZotloPaymentViewModel @Inject constructor(
    private val eventLogger: AmplitudeEventLogger,
    private val generateAvatarUseCase: GenerateAvatarUseCase
) : BaseViewModel() {

    /**
     * Set in startPayment before generation starts and cleared only in showSuccess, so after an
     * error it still holds the last request.
     */
    var pendingOrder: AvatarPackageRequest? = null

    private val mutableUiState = MutableLiveData<PaymentEvent>()
    val uiState: LiveData<PaymentEvent> = mutableUiState

    private val formEventTrigger = SingleLiveEvent<Any?>()
    val formEvent: LiveData<Any?> = formEventTrigger

    private val errorEventTrigger = SingleLiveEvent<Any?>()
    val errorEvent: LiveData<Any?> = errorEventTrigger

    private val successEventTrigger = SingleLiveEvent<Any?>()
    val successEvent: LiveData<Any?> = successEventTrigger

    init {
        logFormOpened()
        // The setters below use ?.copy, so without this seed every update would leave the state
        // null.
        mutableUiState.value = PaymentEvent()
    }

    fun generateAvatarPack(request: AvatarPackageRequest) {
        viewModelScope.launch(Dispatchers.IO) {
            // The status callback changes LiveData values; the use case calls it on the main
            // thread, as setting value off the main thread throws.
            generateAvatarUseCase.execute(request) { status ->
                when (status) {
                    ResourceStatus.LOADING -> showLoading()
                    ResourceStatus.SUCCESS -> showSuccess()
                    ResourceStatus.ERROR -> showError()
                }
            }
        }
    }

    fun triggerFormEvent() {
        // Form events are dropped while a generation is loading.
        if (BooleanUtils.isTrue(uiState.value?.isLoading)) {
            return
        }

        formEventTrigger.call()
    }

    fun setLoading(loading: Boolean) {
        // Changes isProcessing, which is separate from isLoading, so it does not block
        // triggerFormEvent.
        mutableUiState.value = mutableUiState.value?.copy(isProcessing = loading)
    }

    fun showError() {
        mutableUiState.value = mutableUiState.value?.copy(isLoading = false)
        errorEventTrigger.call()
    }

    fun showLoading() {
        mutableUiState.value = mutableUiState.value?.copy(isLoading = true)
    }

    fun showSuccess() {
        mutableUiState.value = mutableUiState.value?.copy(isLoading = false)
        successEventTrigger.call()
        // Cleared after the success event fires.
        pendingOrder = null
    }

    fun startPayment(
        arguments: AvatarZotloPaymentArguments,
        avatarPackages: List<AvatarPackage>?,
        transactionId: String
    ) {
        // Logged before the request is built, so the completion event is recorded even if
        // generation later fails.
        logPaymentCompleted(arguments.productId)
        val packageSku = PackageSkuType.fromProductId(arguments.productId)
        // Falls back to package id 1 when no package matches the purchased quantity
        val packageId = avatarPackages?.find { it.quantity == packageSku?.quantity }?.id ?: 1

        val request = AvatarPackageRequest(
            purchaseProductId = arguments.productId,
            purchaseOrderId = transactionId,
            count = packageId,
            gender = arguments.gender,
            styleIds = arguments.styleIds.orEmpty(),
            purchaseSource = PurchaseSource.CREDIT_CARD
        )
        pendingOrder = request
        generateAvatarPack(request)
    }

    fun logPaymentCompleted(productId: String) {
        eventLogger.logEvent(
            AnalyticsEvent.AVATAR_ZOTLO_PAYMENT_COMPLETED,
            mapOf("productId" to productId)
        )
    }

    fun logFormOpened() {
        eventLogger.logEvent(AnalyticsEvent.AVATAR_ZOTLO_PAYMENT_FORM_OPENED)
    }
}
