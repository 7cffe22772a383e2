/*
 * Shows a subscription offer that can't be left with the back button, logs its shown and closed
 * analytics, and relays the view model's events to the activity-scoped home and onboarding view
 * models. In onViewCreated it registers every observer first and only then calls loadProducts with
 * the injected arguments. Button and switch clicks go straight to view-model methods, whose
 * results return through those observers.
 */
package com.quasarix.ai.ui.home.subscriptions.second

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import base.BaseFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.subscriptions.SubscriptionArguments
import com.quasarix.ai.ui.onBoarding.OnBoardingViewModel
import utils.UrlUtils
import ff.observe as observeValue
import javax.inject.Inject
import dagger.hilt.android.AndroidEntryPoint
import databinding.SubscriptionSecondBinding

@AndroidEntryPoint
class SubscriptionSecondFragment : BaseFragment< SubscriptionSecondBinding>() {
    @Inject
    lateinit var subscriptionSecondArguments : SubscriptionArguments
    override fun getLayoutResId(): Int = R.layout.subscription_second

    private val viewModel: SubscriptionSecondViewModel by viewModels()
     private val homeViewModel: HomeViewModel by activityViewModels()
    private val onBoardingViewModel: OnBoardingViewModel by activityViewModels()

    // Swallows back presses so this screen can't be left with the back button.
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the fragment is the lifecycle owner, the callback only intercepts back presses
        // while the fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)

        // Logged in onCreate rather than onViewCreated, so a recreated view doesn't log again;
        // onDestroy logs the matching close.
        viewModel.logLandingShown()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.logLandingClosed()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewModel) {
            // Each new state is pushed into the data binding, and executePendingBindings applies
            // it now instead of on the next frame.
            stateLive.observeValue(viewLifecycleOwner) { state ->
                with(binding) {
                    this.state = state
                    executePendingBindings()
                }
            }

            // The monthly product goes to the home view model, while the annual product below goes
            // to the onboarding view model.
            monthlyProductLive.observeValue(viewLifecycleOwner) { product ->
                homeViewModel.onProductSelected(product)
            }

            annualProductLive.observeValue(viewLifecycleOwner) { product ->
                onBoardingViewModel.onProductSelected(product)
            }

            // Any change to the auto-renew switch fires this event; the label sends close() to the
            // fragment, not to the viewModel receiver of the enclosing with.
            autoRenewEvents.observe(viewLifecycleOwner) {
                this@SubscriptionSecondFragment.close()
            }

            purchaseMonthlyLive.observe(viewLifecycleOwner) {
                homeViewModel.onHomeEvent()
            }

            purchaseAnnualLive.observe(viewLifecycleOwner) {
                onBoardingViewModel.onOnboardingFinished()
            }

            productsUnavailableLive.observe(viewLifecycleOwner) {
                homeViewModel.onHomeAction()
            }

            // Runs after the observers are attached; a second call, for example after the view is
            // recreated, returns early once state exists.
            loadProducts(subscriptionSecondArguments)
        }

        bindListeners()
    }

    private fun bindListeners() {
        // Fires the annual or monthly purchase event, depending on the state's current autoRenew
        // flag.
        binding.dismissButton.setOnClickListener { viewModel.triggerPurchase() }

        binding.autoRenewSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAutoRenew(isChecked)
        }

        binding.purchaseButton.setOnClickListener { viewModel.selectPlan() }

        // Both legal buttons open a fixed page through UrlUtils with the fragment's context.
        binding.termsButton.setOnClickListener { UrlUtils.open(requireContext(), "https://app.example/terms.html") }
        binding.privacyButton.setOnClickListener { UrlUtils.open(requireContext(), "https://app.example/privacy.html") }
    }
}
