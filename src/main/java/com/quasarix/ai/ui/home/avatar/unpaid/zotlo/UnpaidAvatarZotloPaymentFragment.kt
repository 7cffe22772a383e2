/*
 * Shows a web credit card form for an unpaid avatar, loaded from a URL in the fragment's
 * parcelable arguments, and wires the form's callbacks to the screen's view model. When a
 * transaction succeeds, the view model builds a payment request, and this fragment passes it to
 * the activity-scoped HomeViewModel. Back presses also go through the view model, which emits a
 * back event only when nothing is loading. The home view model then navigates back.
 */
package com.quasarix.ai.ui.home.avatar.unpaid.zotlo

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.common.view.creditCard.CreditCardPaymentFormView
import com.quasarix.ai.ui.home.HomeViewModel
import ff.observeNonNull
import lf.UnpaidAvatarZotloPaymentBinding
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class UnpaidAvatarZotloPaymentFragment : BaseFragment<UnpaidAvatarZotloPaymentBinding>() {
    override fun getLayoutResId(): Int {
        return R.layout.unpaid_avatar_zotlo_payment
    }

    /**
     * Read on first use. API 33+ uses the typed getParcelable, and older releases use the untyped
     * call with an as? cast. The !! throws if the bundle, the key or the type is missing, so the
     * fragment must be created with these arguments under this key.
     */
    private val paymentArguments: UnpaidAvatarZotloPaymentArguments by lazy(LazyThreadSafetyMode.NONE) {
        val bundle = arguments
        val parsed = if (bundle == null) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(
                "UnpaidAvatarZotloPaymentArguments",
                UnpaidAvatarZotloPaymentArguments::class.java
            )
        } else {
            bundle.getParcelable<Parcelable>("UnpaidAvatarZotloPaymentArguments") as? UnpaidAvatarZotloPaymentArguments
        }
        parsed!!
    }

    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val paymentViewModel by viewModels<UnpaidAvatarZotloPaymentViewModel>()

    /**
     * Enabled from the start, so every back press goes to the view model. It is registered in
     * onCreate with the fragment as its lifecycle owner.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            paymentViewModel.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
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
        setupCardForm()
        paymentViewModel.run {
            uiState.observeNonNull(viewLifecycleOwner) {
                binding.bindState(it)
                // Applies the bound state now instead of on the next frame.
                binding.executePendingBindings()
            }
            paymentRequest.observeNonNull(viewLifecycleOwner) {
                homeViewModel.handlePaymentRequest(it)
            }
            backPressedEvents.observe(viewLifecycleOwner) {
                homeViewModel.navigateBack()
            }
        }
    }

    private fun setupCardForm() {
        binding.creditCardForm.run {
            loadUrl(paymentArguments.formUrl)
            setCreditCardPaymentFormCallback(object : CreditCardPaymentFormView.CreditCardPaymentFormCallback {
                override fun onSuccess(transactionId: String) {
                    paymentViewModel.submitCardPayment(
                        paymentArguments,
                        transactionId,
                    )
                }

                override fun onError() {
                    // no-op
                }

                // Leaves directly, skipping the loading check that system back presses get.
                override fun onContinue() {
                    homeViewModel.navigateBack()
                }

                // Stored in the UI state, which is what lets onBackPressed ignore back presses
                // while loading.
                override fun onLoadingChanged(isLoading: Boolean) {
                    paymentViewModel.setLoading(isLoading)
                }
            })
        }
    }
}
