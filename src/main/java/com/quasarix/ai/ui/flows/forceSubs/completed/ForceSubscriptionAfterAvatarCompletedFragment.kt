/*
 * Shows a completion screen that blocks back navigation and logs its own display through a
 * screen-scoped view model. A continue tap goes to the flow view model, which is scoped to the
 * activity and so is shared with any other fragment of that activity. The back callback must be
 * registered in onCreate, before any back press can reach this screen.
 */
package com.quasarix.ai.ui.flows.forceSubs.completed

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowViewModel
import base.BaseFragment as BaseBindingFragment
import dagger.hilt.android.AndroidEntryPoint
import lf.FragmentForceSubscriptionAfterAvatarCompletedBinding

@AndroidEntryPoint
class ForceSubscriptionAfterAvatarCompletedFragment :
    BaseBindingFragment<FragmentForceSubscriptionAfterAvatarCompletedBinding>() {

    val flowViewModel: ForceSubscriptionAfterAvatarFlowViewModel by activityViewModels()
    val completedViewModel: ForceSubscriptionAfterAvatarCompletedViewModel by viewModels()
    val backPressedCallback = object : OnBackPressedCallback(true) {
        // Back navigation is swallowed on this screen.
        override fun handleOnBackPressed() {}
    }

    override fun getLayoutResId(): Int = R.layout.fragment_force_subscription_after_avatar_completed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logging here rather than in onViewCreated fires once per fragment instance, not again
        // each time the view is rebuilt from the back stack.
        completedViewModel.logCompletedShown()
        // Passing this fragment as lifecycle owner makes the callback intercept back only while
        // the fragment is started, and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContinueButton()
    }

    fun bindContinueButton() {
        binding.continueButton.setOnClickListener { onContinueClicked(it) }
    }

    private fun onContinueClicked(view: View) {
        flowViewModel.fireFinish()
    }
}
