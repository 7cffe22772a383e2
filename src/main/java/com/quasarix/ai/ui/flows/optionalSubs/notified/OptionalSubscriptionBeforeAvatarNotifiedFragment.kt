/*
 * Runs one screen of the optional-subscription-before-avatar flow. It logs a shown event when
 * created, ignores back presses, and leaves navigation to the activity-scoped flow view model. The
 * Continue button asks that shared model to switch to avatar generation. An emission of its
 * permission-answer live data then moves the flow to the email or completed step.
 */
package com.quasarix.ai.ui.flows.optionalSubs.notified

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentBinding

@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarNotifiedFragment : BaseFragment<FragmentBinding>() {
    override fun getLayoutResId() = R.layout.optional_subscription_before_avatar_notified

    /**
     * Scoped to the activity, so this fragment and the other fragments of the flow in that
     * activity share one instance and its navigation state.
     */
    private val flowViewModel: OptionalSubscriptionBeforeAvatarFlowViewModel by activityViewModels()
    private val notifiedViewModel: OptionalSubscriptionBeforeAvatarNotifiedViewModel by viewModels()

    // Swallows back presses while this screen is shown
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate rather than onViewCreated, so a new view for the same fragment instance
        // does not log the event again.
        notifiedViewModel.logAvatarFlowShown()

        // Registered with the fragment as lifecycle owner, so the back block applies only while
        // this fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()
        observeFlow()
    }

    private fun bindClickListeners() {
        binding.btContinueNotified.setOnClickListener(::onContinueClicked)
    }

    private fun onContinueClicked(view: View) {
        flowViewModel.switchToAvatarGeneration()
    }

    private fun observeFlow() {
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so
        // observers are not stacked on re-creation.
        flowViewModel
            .navigateToPermissionLive
            .observe(viewLifecycleOwner, ::onPushPermissionAnswered)
    }

    /**
     * The event payload is ignored, so any emission advances the flow.
     */
    private fun onPushPermissionAnswered(event: Any?) {
        flowViewModel.navigateToEmailOrCompleted()
    }
}
