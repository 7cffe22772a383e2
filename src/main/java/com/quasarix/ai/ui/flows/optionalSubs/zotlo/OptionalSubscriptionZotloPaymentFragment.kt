/*
 * Shows a web-based credit card form for an optional subscription and passes its results between
 * two view models. The form URL, product id and price come in as a parcelable in the fragment
 * arguments. The URL is loaded into the form view. When the form reports a transaction id, the
 * payment view model turns it into a purchase request, and the activity-scoped avatar flow view
 * model receives it. Loading changes from the form update the payment state that is bound to the
 * layout, and a back press or the form's continue action both end in the avatar flow's goBack.
 */
package com.quasarix.ai.ui.flows.optionalSubs.zotlo

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.common.view.creditCard.CreditCardPaymentFormView
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import lf.ZotloPaymentBinding
import base.BaseFragment

@Suppress("TooManyFunctions")
@AndroidEntryPoint
class OptionalSubscriptionZotloPaymentFragment :
    BaseFragment<ZotloPaymentBinding>() {

    /**
     * This is read lazily and never reassigned. LazyThreadSafetyMode.NONE assumes only the main
     * thread uses it, which holds because it is first read from onViewCreated.
     */
    private val paymentArguments: OptionalSubscriptionZotloPaymentArguments by lazy(LazyThreadSafetyMode.NONE) {
        val bundle = arguments
        val parsed = if (bundle != null) {
            // The typed lookup is only available from API 33
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(
                    "OptionalSubscriptionZotloPaymentArguments",
                    OptionalSubscriptionZotloPaymentArguments::class.java
                )
            } else {
                // Older releases return an untyped Parcelable, so the safe cast gives null for any
                // other type instead of throwing.
                bundle.getParcelable<Parcelable>("OptionalSubscriptionZotloPaymentArguments")
                    as? OptionalSubscriptionZotloPaymentArguments
            }
        } else {
            null
        }
        // This throws NullPointerException when the bundle or its entry under this key is missing,
        // so whoever opens this fragment must always supply the arguments.
        parsed!!
    }
    /**
     * This view model is shared with the host activity, so purchase and navigation reach the flow
     * that outlives this fragment. The payment view model below is scoped to this fragment alone.
     */
    private val avatarFlowViewModel: OptionalSubscriptionBeforeAvatarFlowViewModel by activityViewModels()
    private val paymentViewModel: OptionalSubscriptionZotloPaymentViewModel by viewModels()

    private fun requireAvatarFlowViewModel() = avatarFlowViewModel

    private fun requirePaymentArguments() = paymentArguments

    private fun requirePaymentViewModel() = paymentViewModel

    /**
     * The callback is created enabled and is registered in onCreate with this fragment as owner,
     * so it only handles back presses while the fragment is started. The view model decides
     * whether the press has any effect.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = requirePaymentViewModel().handleBack()
    }

    override fun getLayoutResId(): Int = R.layout.inc_zotlo_payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every fragment creation, including recreation after a configuration change.
        // The form-opened event runs once per view model instance.
        requirePaymentViewModel().logFlowShown()
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.creditCardForm.destroyWebView()
    }

    override fun onDetach() {
        super.onDetach()
        binding.creditCardForm.destroyWebView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPaymentForm()

        val viewModel = requirePaymentViewModel()

        viewModel.state.observeNonNull(viewLifecycleOwner) {
            // executePendingBindings applies the new state at once rather than on the next frame,
            // so the layout shows loading changes without delay.
            binding.state = it
            binding.executePendingBindings()
        }
        viewModel.purchaseRequests.observeNonNull(viewLifecycleOwner) {
            requireAvatarFlowViewModel().onAvatarPurchased(it)
        }
        // The form's continue action also ends in goBack, but only this path passes through the
        // loading check in handleBack.
        viewModel.cancelEvents.observe(viewLifecycleOwner, ::onCancelEvent)
    }

    private fun bindPaymentForm() {
        val arguments = requirePaymentArguments()
        val viewModel = requirePaymentViewModel()

        binding.creditCardForm.apply {
            loadUrl(arguments.formUrl)
            setCreditCardPaymentFormCallback(object : CreditCardPaymentFormView.CreditCardPaymentFormCallback {
                // Form errors change nothing, so the state stays as the form last reported through
                // onLoadingChanged.
                override fun onError() {
                    // Do nothing
                }

                override fun onSuccess(transactionId: String) {
                    // The arguments supply the product id and price, and the view model logs them
                    // and emits them with this transaction id as an avatar purchase request.
                    viewModel.submitPayment(arguments, transactionId)
                }

                override fun onContinue() {
                    requireAvatarFlowViewModel().goBack()
                }

                override fun onLoadingChanged(isLoading: Boolean) {
                    viewModel.setLoading(isLoading)
                }
            })
        }
    }

    private fun onCancelEvent(event: Any?) {
        requireAvatarFlowViewModel().goBack()
    }

}
