/*
 * Holds the payment screen's loading state and turns form outcomes into one-off events for the
 * fragment. A reported transaction becomes an AvatarPaymentData tagged as a credit card purchase.
 * A back press becomes a cancel event unless the state shows loading in progress. Amplitude events
 * record when the form opens, when the flow is shown and each purchase.
 */
package com.quasarix.ai.ui.flows.optionalSubs.zotlo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.PurchaseSource
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import dh.AvatarPaymentData
import ff.isTrue
import javax.inject.Inject
import wf.BaseViewModel
import zg.PaymentState

@Suppress("TooManyFunctions")
@HiltViewModel
class OptionalSubscriptionZotloPaymentViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {
    private val _state = MutableLiveData<PaymentState>()
    val state: LiveData<PaymentState> = _state

    private val _purchaseRequests = SingleLiveEvent<AvatarPaymentData>()
    val purchaseRequests: LiveData<AvatarPaymentData> = _purchaseRequests
    private val _cancelEvents = SingleLiveEvent<Any>()
    val cancelEvents: LiveData<Any> = _cancelEvents

    init {
        logFormOpened()
    }

    init {
        // This seeds a non-null state so that setLoading's copy and handleBack's check have a
        // value to read. Without it, setLoading would leave the state null.
        _state.value = PaymentState()
    }

    fun handleBack() {
        // Back is ignored while the form reports loading, so a payment in progress can't be
        // abandoned from this screen.
        if (state.value?.loading.isTrue) return

        _cancelEvents.call()
    }

    fun logFlowShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_ZOTLO_SHOWED)
    }

    fun setLoading(loading: Boolean) {
        _state.value = state.value?.copy(loading = loading)
    }

    fun submitPayment(
        arguments: OptionalSubscriptionZotloPaymentArguments,
        transactionId: String
    ) {
        logPurchase(arguments.productId)

        val request = AvatarPaymentData(
            arguments.productId,
            transactionId,
            source = PurchaseSource.CREDIT_CARD,
            price = arguments.price
        )

        // Setting the value hands the request to the fragment, which forwards it to the avatar
        // flow view model.
        _purchaseRequests.value = request
    }

    private fun logPurchase(productId: String) {
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.AVATAR_FLOW_ZOTLO_PURCHASED,
            mapOf("packageId" to productId)
        )
    }

    private fun logFormOpened() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_ZOTLO_PAYMENT_FORM_OPENED)
    }
}
