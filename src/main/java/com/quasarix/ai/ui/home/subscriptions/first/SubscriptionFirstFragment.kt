/*
 * Shows the subscription landing screen, drawing its product state from SubscriptionFirstViewModel
 * and sending skip, purchase and legal-link actions to the activity-scoped HomeViewModel. onCreate
 * logs that the landing was shown and blocks back presses, and onDestroy logs that it was closed.
 * onViewCreated attaches the state, selection and error observers before it calls loadProducts,
 * then wires the click listeners.
 */
package com.quasarix.ai.ui.home.subscriptions.first

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeData
import lf.SubscriptionFirstBinding
import base.BaseFragment

@AndroidEntryPoint
class SubscriptionFirstFragment : BaseFragment<SubscriptionFirstBinding>() {

    private val homeViewModel: HomeViewModel by activityViewModels()

    private val subscriptionViewModel: SubscriptionFirstViewModel by viewModels()

    override fun getLayoutResId(): Int = R.layout.subscription_first

    // Swallows back presses while this screen is shown.
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Logging here rather than in onViewCreated gives one event per fragment instance, even if
        // the view is later recreated.
        subscriptionViewModel.logLandingShown()

        // With the fragment as lifecycle owner, the callback only acts while the fragment is
        // started and is removed once it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback,
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        subscriptionViewModel.logLandingClosed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscriptionViewModel.state.observeData(viewLifecycleOwner) { state ->
            binding.state = state
            // Applies the new state to the views at once instead of on the next frame.
            binding.executePendingBindings()
        }

        subscriptionViewModel.selectionEvents.observe(viewLifecycleOwner) {
            // Each plan tap triggers haptic feedback, even when the state had not loaded.
            performHapticFeedback()
        }

        subscriptionViewModel.errorEvents.observe(viewLifecycleOwner) {
            // Reached when loadProducts could not resolve exactly two products; the screen hands
            // control back to the home flow.
            homeViewModel.onSubscriptionProductsUnavailable()
        }

        subscriptionViewModel.loadProducts()

        bindClickListeners()
    }

    private fun bindClickListeners() = with(binding) {
        skipSubscription.setOnClickListener { homeViewModel.onSubscriptionSkipped() }

        monthlyChoice.setOnClickListener { subscriptionViewModel.selectMonthly() }
        annualChoice.setOnClickListener { subscriptionViewModel.selectYearly() }

        packageGroup.setOnClickListener {
            // Null when no state has been bound, for example after a failed load.
            homeViewModel.purchase(binding.state?.selectedProduct)
        }

        termsOfServiceTv.setOnClickListener { homeViewModel.openTermsOfUse() }
        privacyPolicyTv.setOnClickListener { homeViewModel.openPrivacyPolicy() }
    }

}
