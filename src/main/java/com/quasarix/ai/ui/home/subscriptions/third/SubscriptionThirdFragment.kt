/*
 * Shows a subscription landing that offers two products, lets the user buy, restore purchases or
 * open the privacy policy, and swallows back presses. It reads products and one-off events from an
 * activity-scoped SubscriptionThirdViewModel and forwards purchases and navigation to the shared
 * HomeViewModel. onCreate registers the back handler and logs the landing as shown, onDestroy logs
 * it as closed, and onViewCreated attaches observers before asking for products.
 */
package com.quasarix.ai.ui.home.subscriptions.third

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import cj.BaseBindingFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeLiveData
import lf.FragmentSubscriptionThirdBinding

@AndroidEntryPoint
class SubscriptionThirdFragment : BaseBindingFragment<FragmentSubscriptionThirdBinding>() {

    override fun getLayoutResId(): Int = R.layout.fragment_subscription_third

    /**
     * Both view models are scoped to the activity, so their state is shared with other screens and
     * outlives this fragment's view.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val subscriptionViewModel: SubscriptionThirdViewModel by activityViewModels()
    private val backPressCallback = BackPressCallback()

    // Consumes back presses so the landing can't be left with the back button.
    private class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as lifecycle owner, so back presses are
        // swallowed only while the fragment exists.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)

        subscriptionViewModel.logLandingShown()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptionViewModel.logLandingClosed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscriptionViewModel.products.observeLiveData(viewLifecycleOwner) {
            binding.products = it
            binding.executePendingBindings()
        }

        subscriptionViewModel.dismissEvents.observe(viewLifecycleOwner, this::onDismissObserved)
        subscriptionViewModel.loadErrorEvents.observe(viewLifecycleOwner, this::onErrorObserved)

        // This runs on every view creation, after the observers are attached, so the products or
        // the failure event it emits reach this view.
        subscriptionViewModel.loadProducts()

        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.closeButton.setOnClickListener(this::onCloseClicked)
        binding.monthlyButton.setOnClickListener(this::onMonthlyClicked)
        binding.yearlyButton.setOnClickListener(this::onYearlyClicked)
        binding.restoreButton.setOnClickListener(this::onRestoreClicked)
        binding.privacyButton.setOnClickListener(this::onPrivacyClicked)
    }

    private fun onCloseClicked(v: View) {
        homeViewModel.closeSubscription()
    }

    private fun onMonthlyClicked(v: View) {
        subscriptionViewModel.onCloseRequested()

        // binding.products stays null until a load succeeds, so purchase can receive null here.
        homeViewModel.purchase(binding.products?.monthlyProduct())
    }

    private fun onYearlyClicked(v: View) {
        subscriptionViewModel.onDismissRequested()

        homeViewModel.purchase(binding.products?.yearlyProduct())
    }

    private fun onRestoreClicked(v: View) {
        homeViewModel.restorePurchases()
    }

    private fun onPrivacyClicked(v: View) {
        homeViewModel.openPrivacyPolicy()
    }

    private fun onDismissObserved(event: Any?) {
        dismiss()
    }

    /**
     * A product load failure is handed to HomeViewModel rather than shown here.
     */
    private fun onErrorObserved(event: Any?) {
        homeViewModel.onSubscriptionProductsUnavailable()
    }
}
