/*
 * Holds the card payment screen's UI state and turns a finished card transaction into a
 * PaymentRequest for the fragment to forward. UI state starts as a default PaymentUiState set at
 * construction. Payment requests and back presses are exposed through SingleLiveEvent fields.
 * Analytics events are logged when the view model is created and when a payment is submitted.
 */
package com.quasarix.ai.ui.home.avatar.unpaid.zotlo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.PurchaseSource
import df.SingleLiveEvent
import dh.PaymentRequest
import ff.BooleanUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel
import zh.PaymentUiState

@HiltViewModel
class UnpaidAvatarZotloPaymentViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger,
): BaseViewModel() {
    private val stateData = MutableLiveData<PaymentUiState>()
    private val paymentRequestData = SingleLiveEvent<PaymentRequest>()
    private val backPressedData = SingleLiveEvent<Any>()

    val uiState: LiveData<PaymentUiState> get() = stateData
    val paymentRequest: LiveData<PaymentRequest> get() = paymentRequestData
    val backPressedEvents: LiveData<Any> get() = backPressedData

    init {
        logFormOpened()
        stateData.value = PaymentUiState()
    }

    fun onBackPressed() {
        // uiState.value may be null, so the flag is a nullable Boolean. A back press is dropped
        // only while loading is true.
        if (BooleanUtils.isTrue(uiState.value?.loading)) {
            return
        }
        backPressedData.call()
    }

    fun setLoading(loading: Boolean) {
        // With no current state this would store null, but init always seeds one first.
        stateData.value = uiState.value?.copy(loading = loading)
    }

    fun submitCardPayment(
        arguments: UnpaidAvatarZotloPaymentArguments,
        transactionId: String,
    ) {
        logPurchase(arguments.productId)
        // The form's transaction id becomes the order id, and the source is always CREDIT_CARD.
        paymentRequestData.value = PaymentRequest(
            productId = arguments.productId,
            orderId = transactionId,
            taskId = arguments.taskId,
            source = PurchaseSource.CREDIT_CARD,
            price = arguments.price
        )
    }

    fun logPurchase(productId: String) {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.AVATAR_FLOW_ZOTLO_PURCHASED,
            eventProperties = mapOf("packageId" to productId)
        )
    }

    fun logFormOpened() {
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.AVATAR_ZOTLO_PAYMENT_FORM_OPENED
        )
    }
}
