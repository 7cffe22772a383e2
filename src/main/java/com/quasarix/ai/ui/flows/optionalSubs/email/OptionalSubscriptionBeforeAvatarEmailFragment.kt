/*
 * Collects an email on a step of the optional subscription flow and hands it to the
 * activity-scoped flow view model. Typed text goes into a fragment-scoped view model whose state
 * is bound to the layout, and Continue submits the bound email. Skip and Close hand control back
 * to the flow, and Back is swallowed. An email pushed by the flow is written into the state and
 * submitted at once.
 */
package com.quasarix.ai.ui.flows.optionalSubs.email

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.onTextChanged as addTextChangeListener
import lf.FragmentOptionalSubscriptionBeforeAvatarEmailBinding
import base.BaseFragment

@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarEmailFragment :
    BaseFragment<FragmentOptionalSubscriptionBeforeAvatarEmailBinding>() {

    private val flowModel: OptionalSubscriptionBeforeAvatarFlowViewModel by activityViewModels()
    private val emailModel: OptionalSubscriptionBeforeAvatarEmailViewModel by viewModels()

    /**
     * Enabled from the start and empty, so Back does nothing while this callback is registered.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // do nothing
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_optional_subscription_before_avatar_email

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the observers below, because the flow email observer clicks Continue and
        // needs its listener to be set.
        setupClicks()
        emailModel.state().observe(viewLifecycleOwner) {
            binding.state = it
            binding.executePendingBindings()
        }
        // An email supplied by the flow is taken over and submitted right away
        flowModel.googleEmailLive.observe(viewLifecycleOwner) {
            emailModel.updateEmail(it)
            // The line above sets the state synchronously, so its observer has already put the new
            // email into binding.state before this click handler reads it.
            binding.buttonContinue.performClick()
        }
    }

    private fun setupClicks() = with(binding) {
        buttonContinue.setOnClickListener {
            // Submits an empty string when no state has been bound yet.
            flowModel.onEmailSubmitted(binding.state?.email ?: "")
        }
        editTextEmail.addTextChangeListener {
            emailModel.updateEmail(it)
        }
        buttonClose.setOnClickListener {
            flowModel.onContinueClick()
        }
        buttonSkip.setOnClickListener {
            flowModel.onSkipClicked()
            emailModel.logEmailSkipped()
        }
    }
}
