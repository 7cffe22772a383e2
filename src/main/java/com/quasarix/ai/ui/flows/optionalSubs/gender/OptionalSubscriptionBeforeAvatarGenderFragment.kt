/*
 * Lets the user pick a gender on one screen of a flow. Button taps go to a view model scoped to
 * this screen, and results go to a flow view model shared by the activity. Male, female and other
 * taps only change the shown selection. The skip tap makes the screen model emit a gender, which
 * an observer then passes to the flow model. Each change to the display state is pushed into the
 * data binding.
 */
package com.quasarix.ai.ui.flows.optionalSubs.gender

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import fh.Gender
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import lf.OptionalSubscriptionBeforeAvatarGenderBinding
import base.BaseFragment as BaseBindingFragment

@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarGenderFragment :
    BaseBindingFragment<OptionalSubscriptionBeforeAvatarGenderBinding>() {

    @LayoutRes
    override fun getLayoutResId() = R.layout.optional_subscription_before_avatar_gender

    /**
     * Scoped to the activity, so every screen of the flow that asks for it shares one instance and
     * the choices it collects.
     */
    private val flowViewModel: OptionalSubscriptionBeforeAvatarFlowViewModel
        by activityViewModels<OptionalSubscriptionBeforeAvatarFlowViewModel>()

    private val genderViewModel: OptionalSubscriptionBeforeAvatarGenderViewModel
        by viewModels<OptionalSubscriptionBeforeAvatarGenderViewModel>()

    @Suppress("UNUSED_PARAMETER")
    fun onMaleClicked(v: View) {
        genderViewModel.selectGender(Gender.MALE)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onFemaleClicked(v: View) {
        genderViewModel.selectGender(Gender.FEMALE)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onOtherClicked(v: View) {
        genderViewModel.selectGender(Gender.OTHER)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onNextClicked(v: View) {
        flowViewModel.goBack()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onSkipClicked(v: View) {
        genderViewModel.selectDefaultGender()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()

        // Binding right away keeps the view in step with the state before the next frame, so the
        // highlighted button matches the latest tap.
        genderViewModel.state.observeNonNull(viewLifecycleOwner) { genderState ->
            binding.state = genderState
            binding.executePendingBindings()
        }

        genderViewModel.gender.observeNonNull(viewLifecycleOwner) { gender ->
            flowViewModel.selectGender(gender)
        }
    }

    private fun bindClickListeners() {
        binding.maleButton.setOnClickListener { onMaleClicked(it) }
        binding.femaleButton.setOnClickListener { onFemaleClicked(it) }
        binding.otherButton.setOnClickListener { onOtherClicked(it) }
        binding.nextButton.setOnClickListener { onNextClicked(it) }
        binding.skipButton.setOnClickListener { onSkipClicked(it) }
    }
}
