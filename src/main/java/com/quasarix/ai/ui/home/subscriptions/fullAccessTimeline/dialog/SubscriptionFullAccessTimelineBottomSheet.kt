/*
 * The sheet's own view model loads products for the page passed under selectedPage and feeds its
 * state into the binding. The buy button hands the selected product to the activity's
 * HomeViewModel. Closing the sheet by cancel or dismiss calls onUpsellClosed, which emits
 * navigateBackRequested so the paywall beneath can go back too.
 */
package com.quasarix.ai.ui.home.subscriptions.fullAccessTimeline.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import lf.SubscriptionFullAccessTimelineBottomSheetBinding

/** The full-access upsell the timeline landing offers on its back button: the product of the chosen page, to buy. */
@AndroidEntryPoint
class SubscriptionFullAccessTimelineBottomSheet : BottomSheetDialogFragment() {

    private val viewModel: SubscriptionFullAccessTimelineBottomSheetViewModel by viewModels()
    /**
     * Activity-scoped, so purchase and the upsell-closed event reach the same HomeViewModel that
     * HomeActivity observes.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.subscription_full_access_timeline_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = SubscriptionFullAccessTimelineBottomSheetBinding.bind(view)
        viewModel.state.observeNonNull(viewLifecycleOwner) { binding.state = it }
        // The page is read as a Serializable Int; a missing argument passes null to loadProducts.
        viewModel.loadProducts(arguments?.getSerializable(SELECTED_PAGE) as Int?)
        // Reads the binding's state at click time; a null state or product makes purchase do
        // nothing.
        binding.purchaseButton.setOnClickListener { homeViewModel.purchase(binding.state?.selectedProduct) }
        binding.closeButton.setOnClickListener { dismiss() }
    }

    /**
     * A back press or outside touch arrives here rather than through dismiss(). The close button
     * calls dismiss(), so each route notifies HomeViewModel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        homeViewModel.onUpsellClosed()
    }

    override fun dismiss() {
        super.dismiss()
        homeViewModel.onUpsellClosed()
    }

    companion object {
        const val SELECTED_PAGE = "selectedPage"
    }
}
