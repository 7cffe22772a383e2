package com.quasarix.ai.ui.home.subscriptions.fourth

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeTo
import lf.SubscriptionFourthBinding
import base.BaseFragment

/**
 * Displays the fourth subscription landing page and reacts to navigation events triggered by the UI.
 */
@AndroidEntryPoint
class SubscriptionFourthFragment : BaseFragment<SubscriptionFourthBinding>() {
    private val subscriptionViewModel: SubscriptionFourthViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Enabled from creation, so system back is swallowed for the whole fragment lifetime; only the
     * close button or an error leaves the screen.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // No-op to prevent navigating away from this screen.
        }
    }

    // Log the landing display and enable back press guard.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscriptionViewModel.logLandingShown()
        // Registered with the fragment as owner, so the callback is removed when the fragment is
        // destroyed and does not block back on other screens.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(this, backPressCallback)
    }

    // Record screen dismissal for analytics.
    override fun onDestroy() {
        super.onDestroy()
        // Runs on fragment destruction, not view destruction, so the closed event fires once per
        // landing even if the view is recreated.
        subscriptionViewModel.logLandingClosed()
    }

    // Observe plan state and view model events, then load products.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscriptionViewModel.stateLiveData.observeTo(viewLifecycleOwner) {
            binding.setState(it)
            // Forces the binding to apply the new state now rather than on the next frame.
            binding.executePendingBindings()
        }

        // Plan selection emits this event; the handler only plays haptic feedback.
        subscriptionViewModel.planSelectedEvents.observe(viewLifecycleOwner) {
            onPlanSelected()
        }
        // An error means the products could not be loaded, so the screen closes itself.
        subscriptionViewModel.errorEvents.observe(viewLifecycleOwner) { onErrorObserved() }

        // Called after the observers are attached so an immediate error or state value is
        // delivered to this view.
        subscriptionViewModel.loadProducts()
        bindClickListeners()
    }

    private fun onPlanSelected() {
        performHapticFeedback()
    }

    private fun onErrorObserved() {
        homeViewModel.closeSubscription()
    }

    private fun bindClickListeners() {
        binding.btnClose.setOnClickListener { onCloseClicked() }
        binding.btnMonthly.setOnClickListener { onMonthlyPlanClicked() }
        binding.btnYearly.setOnClickListener { onYearlyPlanClicked() }
        binding.btnContinue.setOnClickListener { onContinueClicked() }
        binding.btnTerms.setOnClickListener { onTermsClicked() }
        binding.btnPrivacy.setOnClickListener { onPrivacyClicked() }
    }

    private fun onCloseClicked() {
        homeViewModel.closeSubscription()
    }

    private fun onMonthlyPlanClicked() {
        subscriptionViewModel.selectMonthlyPlan()
    }

    private fun onYearlyPlanClicked() {
        subscriptionViewModel.selectYearlyPlan()
    }

    private fun onContinueClicked() {
        // Passes null when no state has been loaded yet; handling that case is left to
        // purchase.
        homeViewModel.purchase(binding.getState()?.selectedProduct())
    }

    private fun onTermsClicked() {
        homeViewModel.openTermsOfUse()
    }

    private fun onPrivacyClicked() {
        homeViewModel.openPrivacyPolicy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.subscription_fourth
    }
}
