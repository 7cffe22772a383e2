/*
 * Shows the expired-receipt discount landing screen. It reads a receipt argument from its Bundle,
 * asks its own view model to load products for it, and binds the result into the layout. Every
 * button and the view model's event stream hand control to the activity-scoped HomeViewModel,
 * which closes the subscription flow or runs the primary or secondary action. Show and close
 * analytics follow the fragment's create and destroy, not its view.
 */
package com.quasarix.ai.ui.home.subscriptions.expiredReceipt.fragment

import base.BaseFragment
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
import if_.ExpiredReceiptDiscountLandingBinding

@AndroidEntryPoint
class ExpiredReceiptDiscountLandingFragment : BaseFragment<ExpiredReceiptDiscountLandingBinding>() {

    private val viewModel by viewModels<ExpiredReceiptDiscountLandingViewModel>()

    /**
     * Scoped to the activity, so these calls reach the instance shared with other fragments of
     * that activity.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()

    override fun getLayoutResId(): Int = R.layout.expired_receipt_discount_landing

    /**
     * Resolved on first access in onViewCreated. The !! throws if the arguments are missing or the
     * key holds another type, so the fragment must be created with this key set.
     */
    private val popupArguments by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            // API 33 added the typed getParcelable overload; older versions use the deprecated
            // untyped call plus a safe cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.getParcelable(
                "ExpiredReceiptDiscountLandingPopupDialog", ExpiredReceiptDiscountLandingPopupArguments::class.java
            )
            else
                @Suppress("DEPRECATION") it.getParcelable<Parcelable>("ExpiredReceiptDiscountLandingPopupDialog") as? ExpiredReceiptDiscountLandingPopupArguments
        }!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate, not onViewCreated, so a view recreated on return from the back stack
        // does not log a second show.
        viewModel.logLandingShown()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.logLandingClosed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.products.observe(viewLifecycleOwner) {
            binding.products = it
            // Applies the new products at once instead of on the next frame.
            binding.executePendingBindings()
        }
        // Any emission closes the subscription flow; its value is ignored.
        viewModel.event.observe(viewLifecycleOwner) {
            homeViewModel.closeSubscription()
        }

        viewModel.loadProducts(popupArguments)

        bindClickListeners()
    }

    private fun bindClickListeners() {
        with(binding) {
            closeButton.setOnClickListener {
                homeViewModel.closeSubscription()
            }
            primaryButton.setOnClickListener {
                // products is null until loading finishes, so a tap before then passes a null id.
                homeViewModel.onPrimaryAction(products?.productId)
            }
            secondaryButton.setOnClickListener {
                homeViewModel.onSecondaryAction()
            }
            declineButton.setOnClickListener {
                homeViewModel.closeSubscription()
            }
        }
    }
}
