/*
 * Runs the gender-choice screen of a subscription flow. Clicks on the three cards store a choice
 * in a view model scoped to this fragment, and its state is bound back into the layout. The back
 * icon asks that view model to emit the stored gender, which is then passed to the activity-scoped
 * flow view model. Continue goes straight to the flow view model.
 */
package com.quasarix.ai.ui.flows.forceSubs.gender

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import fh.Gender
import base.BaseFragment as BaseBindingFragment
import lf.ForceSubscriptionAfterAvatarGenderBinding

@AndroidEntryPoint
class ForceSubscriptionAfterAvatarGenderFragment : BaseBindingFragment<ForceSubscriptionAfterAvatarGenderBinding>() {

    /**
     * Scoped to the activity, so other screens in the same activity share this instance and the
     * submitted gender outlives this fragment.
     */
    private val flowViewModel: ForceSubscriptionAfterAvatarFlowViewModel by activityViewModels()
    private val genderViewModel: ForceSubscriptionAfterAvatarGenderViewModel by viewModels()

    override fun getLayoutResId() = R.layout.force_subscription_after_avatar_gender

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed.
        // executePendingBindings pushes the new state into the layout at once, not on the next
        // frame.
        genderViewModel.state.observeNonNull(viewLifecycleOwner) { screenState ->
            binding.apply {
                state = screenState
                executePendingBindings()
            }
        }

        genderViewModel.genderEvents.observeNonNull(viewLifecycleOwner) { gender ->
            flowViewModel.submitGender(gender)
        }
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.apply {
            maleCard.setOnClickListener(::onMaleClicked)
            femaleCard.setOnClickListener(::onFemaleClicked)
            otherCard.setOnClickListener(::onOtherClicked)
            continueBtn.setOnClickListener(::onContinueClicked)
            // The back icon does not navigate here; it confirms the current selection through the
            // gender view model.
            ivBack.setOnClickListener(::onSkipClicked)
        }
    }

    private fun onMaleClicked(view: View) {
        genderViewModel.selectGender(Gender.MALE)
    }

    private fun onFemaleClicked(view: View) {
        genderViewModel.selectGender(Gender.FEMALE)
    }

    private fun onOtherClicked(view: View) {
        genderViewModel.selectGender(Gender.OTHER)
    }

    private fun onContinueClicked(view: View) {
        flowViewModel.fireContinue()
    }

    private fun onSkipClicked(view: View) {
        genderViewModel.confirmGender()
    }
}
