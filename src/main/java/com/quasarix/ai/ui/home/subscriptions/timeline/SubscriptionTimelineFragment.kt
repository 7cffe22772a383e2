/*
 * Shows a subscription offer screen. It binds the product item published by its own view model
 * into the layout, and forwards close and purchase taps to the activity-scoped HomeViewModel. The
 * shown and closed analytics events are tied to the fragment's own lifecycle, not to its view.
 */
package com.quasarix.ai.ui.home.subscriptions.timeline

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import base.BaseFragment
import ff.observe
import lf.SubscriptionTimelineBinding

@AndroidEntryPoint
class SubscriptionTimelineFragment : BaseFragment<SubscriptionTimelineBinding>() {
    override fun getLayoutResId(): Int = R.layout.subscription_timeline

    private val viewModel: SubscriptionTimelineViewModel by viewModels()

    /**
     * Scoped to the activity, so closing and purchasing are handled outside this screen.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    private fun setClickListeners() = with(binding) {
        closeButton.setOnClickListener { homeViewModel.closeSubscription() }
        purchaseButton.setOnClickListener {
            // Until an item with a product is bound, a tap does nothing.
            item?.product?.let { homeViewModel.purchase(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onCreate runs once per fragment instance, so recreating the view does not log this event
        // again.
        viewModel.trackLandingShownOnCreate()
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.trackLandingClosedOnDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.item.observe(viewLifecycleOwner) { item ->
            binding.item = item
            // Applies the binding at once rather than on the next frame.
            binding.executePendingBindings()
        }

        setClickListeners()
    }
}
