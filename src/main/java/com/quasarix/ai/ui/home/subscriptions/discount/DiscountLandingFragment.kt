/*
 * Shows a discount offer. When the view is created, the fragment asks its own view model to look
 * up the original and discounted products named by the injected notification data. It binds each
 * resulting state into the layout and forwards purchase and close clicks to the activity-scoped
 * HomeViewModel. If the lookup fails, the view model emits an event and the fragment reports
 * products unavailable to HomeViewModel instead. Shown and closed analytics events bracket the
 * fragment's lifetime in onCreate and onDestroy.
 */
package com.quasarix.ai.ui.home.subscriptions.discount

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.push.NotificationDiscountData
import com.quasarix.ai.ui.home.HomeViewModel
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentDiscountLandingBinding
import javax.inject.Inject

@AndroidEntryPoint
class DiscountLandingFragment : BaseFragment<FragmentDiscountLandingBinding>() {
    @Inject
    lateinit var discountFragmentArguments: NotificationDiscountData

    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val discountLandingViewModel by viewModels<DiscountLandingViewModel>()

    private val backPressCallback = BackPressCallback()

    override fun getLayoutResId(): Int = R.layout.fragment_discount_landing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with the fragment as owner keeps the back-swallowing callback active only
        // while this fragment is started, and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressCallback,
        )
        discountLandingViewModel.logDiscountShown()
    }

    override fun onDestroy() {
        super.onDestroy()
        discountLandingViewModel.logDiscountClosed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(discountLandingViewModel) {
            loadDiscountProducts(discountFragmentArguments)
            state.observe(viewLifecycleOwner) { newState ->
                with(binding) {
                    state = newState
                    executePendingBindings()
                }
            }
            events.observe(viewLifecycleOwner) { event ->
                onEventReceived(event)
            }
            bindClickListeners()
        }
    }

    /**
     * Every event, whatever its value, is treated as missing products.
     */
    private fun onEventReceived(event: Any?) = when (event) {
        else -> homeViewModel.onSubscriptionProductsUnavailable()
    }

    private fun onPurchaseClicked(v: View) {
        // The state stays null if the lookup failed, so purchase may receive null.
        val state = binding.state
        homeViewModel.purchase(state?.discountedProduct)
    }

    private fun onCloseClicked(v: View) {
        homeViewModel.closeSubscription()
    }

    private fun bindClickListeners() = with(binding) {
        purchaseButton.setOnClickListener { v -> onPurchaseClicked(v) }
        closeButton.setOnClickListener { v -> onCloseClicked(v) }
    }
}
