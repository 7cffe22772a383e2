/*
 * Shows a discount offer for an expired subscription, built from a parcelable arguments object
 * stored in the fragment bundle. The fragment's own view model loads the products and exposes a
 * state and a one-shot event; the activity-scoped HomeViewModel handles closing, purchase and the
 * legal links. Analytics run once per fragment instance: shown in onCreate and closed in
 * onDestroy.
 */
package com.quasarix.ai.ui.home.subscriptions.expiredReceipt.landing

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup.ExpiredReceiptDiscountLandingPopupArguments
import dagger.hilt.android.AndroidEntryPoint
import lf.FragmentExpiredReceiptDiscountLandingBinding
import base.BaseFragment

@AndroidEntryPoint
class ExpiredReceiptDiscountLandingFragment :
    BaseFragment<FragmentExpiredReceiptDiscountLandingBinding>() {

    /**
     * Fails with a NullPointerException on first access when there is no bundle or no matching
     * value under the key; the NONE lazy mode assumes access from the main thread only.
     */
    private val popupArguments: ExpiredReceiptDiscountLandingPopupArguments by lazy(mode = LazyThreadSafetyMode.NONE) {
        val bundle = arguments
        val parsed = if (bundle == null) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(
                "ExpiredReceiptDiscountLandingPopupDialog",
                ExpiredReceiptDiscountLandingPopupArguments::class.java,
            )
        } else {
            bundle.getParcelable<Parcelable>("ExpiredReceiptDiscountLandingPopupDialog")
                as? ExpiredReceiptDiscountLandingPopupArguments
        }
        parsed!!
    }
    private val viewModel: ExpiredReceiptDiscountLandingViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun getLayoutResId() = R.layout.fragment_expired_receipt_discount_landing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.logLandingShown()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.logLandingClosed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner) { uiState ->
            binding.state = uiState
            // Forces the binding to apply the new state at once rather than on the next frame.
            binding.executePendingBindings()
        }
        // The event carries no payload the fragment uses; any emission closes the subscription
        // screen.
        viewModel.events.observe(viewLifecycleOwner) {
            homeViewModel.closeSubscription()
        }
        // Runs on every view creation, so recreating the view reloads products and reports the
        // landing as shown to the API again.
        viewModel.loadProducts(popupArguments)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.closeButton.setOnClickListener { homeViewModel.closeSubscription() }
        // The product may be null before a state has been set.
        binding.purchaseButton.setOnClickListener { homeViewModel.purchase(binding.state?.selectedProduct) }
        binding.termsButton.setOnClickListener { homeViewModel.openTermsOfUse() }
        binding.privacyButton.setOnClickListener { homeViewModel.openPrivacyPolicy() }
    }
}
