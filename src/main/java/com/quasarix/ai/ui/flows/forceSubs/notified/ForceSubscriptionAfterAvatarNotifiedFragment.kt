/*
 * Shows the screen that follows the notify step of the forced-subscription avatar flow and hands
 * all navigation to the activity-scoped flow view model. On creation it logs a shown event and
 * blocks back presses. The button calls fireSkip, and any permission result the flow view model
 * publishes moves the flow to email or completed.
 */
package com.quasarix.ai.ui.flows.forceSubs.notified

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowViewModel
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import lf.ForceSubscriptionAfterAvatarNotifiedBinding

@AndroidEntryPoint
class ForceSubscriptionAfterAvatarNotifiedFragment :
    BaseFragment<ForceSubscriptionAfterAvatarNotifiedBinding>() {

    override fun getLayoutResId() = R.layout.force_subscription_after_avatar_notified

    /**
     * Scoped to the activity, so permission results published by the flow reach this fragment.
     */
    private val flowViewModel: ForceSubscriptionAfterAvatarFlowViewModel by activityViewModels()
    private val notifiedViewModel: ForceSubscriptionAfterAvatarNotifiedViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate, so recreating only the view does not log it again.
        notifiedViewModel.logNotifiedShown()
        // backPressedCallback is set at construction, before onCreate, although it is declared
        // further down.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListener()

        // Tied to the view lifecycle, so the observer is removed when the view is destroyed.
        flowViewModel.permissionResultEvents.observe(viewLifecycleOwner, Observer(::handlePermissionResult))
    }

    private fun setupClickListener() {
        binding.notifyButton.setOnClickListener(::handleButtonClick)
    }

    private fun handleButtonClick(view: View) {
        flowViewModel.fireSkip()
    }

    /**
     * The event's contents are ignored: any result navigates.
     */
    private fun handlePermissionResult(event: Any?) {
        flowViewModel.navigateToEmailOrCompleted()
    }

    /**
     * Enabled from the start, and the empty handler consumes back presses while the fragment is
     * started.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // no-op
        }
    }

}
