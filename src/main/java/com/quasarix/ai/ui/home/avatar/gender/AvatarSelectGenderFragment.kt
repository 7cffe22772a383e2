/*
 * Hosts the avatar gender picker. The three gender buttons record a choice in the fragment-scoped
 * view model, and its state is rendered through data binding. Confirm publishes the chosen gender
 * as an event, which is forwarded to the activity-scoped home view model. Both observers use
 * viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.quasarix.ai.ui.home.avatar.gender

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import fh.Gender
import databinding.AvatarSelectGenderBinding
import ff.observe as observeData

@AndroidEntryPoint
class AvatarSelectGenderFragment : BaseFragment<AvatarSelectGenderBinding>() {

    /**
     * Scoped to this fragment, so the pending choice lasts only as long as this screen's
     * back-stack entry.
     */
    private val genderViewModel: AvatarSelectGenderViewModel by viewModels()
    /**
     * Activity-scoped, so the same instance is shared with other fragments of the host activity.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun getLayoutResId():Int = R.layout.avatar_select_gender

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        genderViewModel
            .getGender()
            .observeData(viewLifecycleOwner) { state ->
                binding.setState(state)
                // Applies the new state at once rather than on the next frame, so the buttons
                // reflect the latest selection.
                binding.executePendingBindings()
            }

        // The confirmed gender is handed over to the shared home view model
        genderViewModel
            .getEvents()
            .observe(viewLifecycleOwner) { homeViewModel.onGenderSelected(it) }

        bindClickListeners()
    }

    private fun bindClickListeners(){
        // Method references need a (View) parameter, which is why each handler takes a view it
        // ignores.
        binding.maleButton.setOnClickListener(::onMaleClick)
        binding.femaleButton.setOnClickListener(::onFemaleClick)
        binding.otherButton.setOnClickListener(::onOtherClick)
        binding.homeButton.setOnClickListener(::onHomeClick)
        binding.confirmButton.setOnClickListener(::onConfirmClick)
    }

    private fun onMaleClick(view: View){
        genderViewModel.setGender(Gender.MALE)
    }
    private fun onFemaleClick(view: View){
        genderViewModel.setGender(Gender.FEMALE)
    }
    private fun onOtherClick(view: View){
        genderViewModel.setGender(Gender.OTHER)
    }
    private fun onHomeClick(view: View){
        homeViewModel.navigateHome()
    }
    private fun onConfirmClick(view: View){
        genderViewModel.submitGender()
    }
}
