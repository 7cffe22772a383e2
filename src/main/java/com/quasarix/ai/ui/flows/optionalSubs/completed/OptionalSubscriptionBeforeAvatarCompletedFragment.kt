/*
 * Shows the last screen of the optional subscription step before the avatar. On creation it logs
 * one analytics event through its own view model and blocks system back. Its continue button
 * passes control to the activity-scoped flow view model.
 */
package com.quasarix.ai.ui.flows.optionalSubs.completed

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import lf.OptionalSubscriptionBeforeAvatarCompletedBinding
import base.BaseFragment

/**
 * Экран завершения Optional-флоу подписки перед аватаром.
 */
@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarCompletedFragment :
    BaseFragment<OptionalSubscriptionBeforeAvatarCompletedBinding>() {

    /**
     * Activity-scoped, so it outlives this fragment and is shared with any fragment of the same
     * activity that requests this type; onContinueClick there decides the next step.
     */
    private val flowViewModel by activityViewModels<OptionalSubscriptionBeforeAvatarFlowViewModel>()
    private val completedViewModel by viewModels<OptionalSubscriptionBeforeAvatarCompletedViewModel>()

    override fun getLayoutResId(): Int = R.layout.optional_subscription_before_avatar_completed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        completedViewModel.logAvatarFlowCompleted()
        // With this fragment as lifecycle owner, the callback blocks back only while the fragment
        // is started, and it is removed on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initClickListeners()
    }

    fun initClickListeners() {
        binding.btnContinue.setOnClickListener { flowViewModel.onContinueClick() }
    }

    // Back press is intercepted and ignored on this screen
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {

        }
    }
}
