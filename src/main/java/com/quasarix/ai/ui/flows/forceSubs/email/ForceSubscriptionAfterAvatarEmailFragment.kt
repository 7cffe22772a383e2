/*
 * Collects an email address on a step of a flow whose view model is shared with the activity,
 * while a screen-scoped view model holds the typed email. Typing updates the email view model,
 * whose state is bound to the layout, and the continue button submits that bound email to the
 * flow. Input pushed by the flow is written into the same state and then submitted by clicking
 * continue in code. Back presses are ignored; the back and skip buttons hand control to the flow
 * instead.
 */
package com.quasarix.ai.ui.flows.forceSubs.email

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowViewModel
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import ff.onTextChanged as addAfterTextChanged
import ff.observe as observeLiveData
import lf.ForceSubscriptionAfterAvatarEmailBinding

@AndroidEntryPoint
class ForceSubscriptionAfterAvatarEmailFragment : BaseFragment<ForceSubscriptionAfterAvatarEmailBinding>() {

    override fun getLayoutResId() = R.layout.force_subscription_after_avatar_email

    private val flowViewModel: ForceSubscriptionAfterAvatarFlowViewModel by activityViewModels()

    private val emailViewModel: ForceSubscriptionAfterAvatarEmailViewModel by viewModels()

    // Swallows back presses while this screen is shown.
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this fragment as owner removes the callback when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emailViewModel.email.observeLiveData(viewLifecycleOwner) { emailState ->
            binding.emailState = emailState
            binding.executePendingBindings()
        }

        flowViewModel.emailInputLive.observeLiveData(viewLifecycleOwner) { input ->
            emailViewModel.setEmail(input)
            binding.continueButton.performClick()
        }

        setupListeners()
    }

    private fun setupListeners() {
        binding.continueButton.setOnClickListener {
            // Sends an empty string when the bound state or its email is null.
            flowViewModel.onEmailSubmitted(binding.emailState?.email.orEmpty())
        }
        binding.editTextEmail.addAfterTextChanged { emailViewModel.setEmail(it) }
        binding.backButton.setOnClickListener {
            // The back button asks the flow to subscribe rather than navigating back.
            flowViewModel.fireSubscribe()
        }
        binding.skipButton.setOnClickListener {
            flowViewModel.showStepOne()
            emailViewModel.logEmailSkipped()
        }
    }
}
