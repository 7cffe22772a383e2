/*
 * Shows the card payment web form for an avatar purchase, loading the form URL from the arguments
 * passed in the Bundle. Form callbacks feed AvatarZotloPaymentViewModel with the loading state and
 * the transaction id, and feed the activity-scoped HomeViewModel with requests to go back. The
 * fragment observes the view model's LiveData: UI state is rendered to the binding, form events
 * navigate back, error events show a failure dialog, and success events refresh home. A back press
 * is turned into a form event, so leaving by system back takes the same path as the view model's
 * own form events.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.payment

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import base.BaseFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quasarix.ai.R
import com.quasarix.ai.ui.common.view.creditCard.CreditCardPaymentFormView
import com.quasarix.ai.ui.home.HomeViewModel
import databinding.AvatarZotloPaymentBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AvatarZotloPaymentFragment : BaseFragment<AvatarZotloPaymentBinding>() {

    override fun getLayoutResId() = R.layout.avatar_zotlo_payment

    /**
     * This is read on first use in bindPaymentForm and throws if the Bundle is missing, lacks the
     * key or holds another type. API 33 and above use the typed getParcelable, while older
     * versions cast the untyped result.
     */
    private val paymentArguments: AvatarZotloPaymentArguments by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("AvatarZotloPaymentArguments", AvatarZotloPaymentArguments::class.java)
            } else {
                bundle.getParcelable<Parcelable>("AvatarZotloPaymentArguments") as? AvatarZotloPaymentArguments
            }
        }!!
    }

    private val viewModel: AvatarZotloPaymentViewModel by viewModels()

    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * The callback is enabled from the start, so system back never pops the screen directly; it
     * asks the view model for a form event, which the formEvent observer turns into navigateBack.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.triggerFormEvent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering with the fragment as lifecycle owner ties the callback to this fragment, so
        // it stops intercepting back once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.paymentForm.destroyWebView()
    }

    override fun onDetach() {
        super.onDetach()

        binding.paymentForm.destroyWebView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPaymentForm()
        viewModel.uiState.observe(viewLifecycleOwner) {
            binding.handleEvent(it)
            // This applies the state to the views at once instead of waiting for the next frame.
            binding.executePendingBindings()
        }
        viewModel.formEvent.observe(viewLifecycleOwner) {
            // A form event, including one raised by back press, leaves the card form.
            homeViewModel.navigateBack()
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            showConfirmDialog()
        }
        viewModel.successEvent.observe(viewLifecycleOwner) {
            homeViewModel.refreshHome()
        }
    }

    private fun bindPaymentForm() {
        binding.paymentForm.run {
            loadUrl(paymentArguments.formUrl)
            setCreditCardPaymentFormCallback(object : CreditCardPaymentFormView.CreditCardPaymentFormCallback {
                // Continue leaves the form directly, without going through the view model.
                override fun onContinue() {
                    homeViewModel.navigateBack()
                }

                override fun onSuccess(transactionId: String) {
                    // The backend's avatar packages, to find the package of the product paid.
                    viewModel.startPayment(
                        paymentArguments,
                        homeViewModel.avatarPackages(),
                        transactionId,
                    )
                }

                override fun onError() {
                }

                override fun onLoadingChanged(isLoading: Boolean) {
                    viewModel.setLoading(isLoading)
                }
            })
        }
    }

    private fun showConfirmDialog() {
        // The dialog cannot be cancelled, so one of the buttons has to be pressed; both buttons
        // only dismiss it and leave the user on the form.
        MaterialAlertDialogBuilder(requireContext(), R.style.Theme_App_AlertDialog_Negative)
            .setCancelable(false)
            .setTitle(R.string.payment_failed)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
