/*
 * Shows a two-plan subscription landing and routes its actions: choosing a plan goes to its own
 * view model, while closing, buying and the legal links go to the activity-scoped HomeViewModel.
 * The view model's state drives the data-bound layout, and a load error closes the landing. The
 * show and close analytics follow the fragment's onCreate and onDestroy, not its view.
 */
package com.quasarix.ai.ui.home.subscriptions.fifth

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import lf.SubscriptionFifthBinding
import base.BaseFragment

@AndroidEntryPoint
class SubscriptionFifthFragment : BaseFragment<SubscriptionFifthBinding>() {
    override fun getLayoutResId(): Int = R.layout.subscription_fifth

    private val subscriptionViewModel: SubscriptionFifthViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()

    // Back presses are swallowed; the landing is left only through its buttons.
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        subscriptionViewModel.logLandingShown()
        // Registered with this fragment as lifecycle owner, so the swallowing callback is removed
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptionViewModel.logLandingClosed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscriptionViewModel.state.observeNonNull(viewLifecycleOwner) {
            binding.state = it
            // Applies the bound state at once instead of on the next frame, so the plan highlight
            // updates right away.
            binding.executePendingBindings()
        }

        subscriptionViewModel.planSelectedEvent.observe(viewLifecycleOwner) {
            performHapticFeedback()
        }

        subscriptionViewModel.errorEvent.observe(viewLifecycleOwner) {
            homeViewModel.closeSubscription()
        }

        // Runs after the observers are attached, so an error fired by loadProducts is delivered
        // and closes the landing.
        subscriptionViewModel.loadProducts()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener {
            homeViewModel.closeSubscription()
        }

        binding.firstPlanButton.setOnClickListener {
            subscriptionViewModel.selectFirstPlan()
        }

        binding.secondPlanButton.setOnClickListener {
            subscriptionViewModel.selectSecondPlan()
        }

        binding.continueButton.setOnClickListener {
            // Passes whatever product the bound state picks; before any state arrives
            // binding.state is null, so null is passed.
            homeViewModel.purchase(binding.state?.selectedProduct())
        }

        binding.termsButton.setOnClickListener {
            homeViewModel.openTermsOfUse()
        }

        binding.privacyButton.setOnClickListener {
            homeViewModel.openPrivacyPolicy()
        }
    }
}
