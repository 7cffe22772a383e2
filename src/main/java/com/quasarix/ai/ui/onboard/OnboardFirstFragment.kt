/*
 * Shows the first onboarding screen: an image and title from a Step, and a button labelled from an
 * Option, all fed by OnboardFirstViewModel LiveData. The observers are registered before
 * viewModel.load(), so the loaded values reach the bound views. Tapping the button moves to the
 * second screen and passes the view model's next step id in a Bundle.
 */
package com.quasarix.ai.ui.onboard

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.Option
import com.quasarix.ai.data.remote.model.response.onboarding.Step
import dagger.hilt.android.AndroidEntryPoint
import androidx.fragment.app.Fragment

@AndroidEntryPoint
class OnboardFirstFragment : Fragment(R.layout.fragment_onboard_1) {

    private val viewModel: OnboardFirstViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val image = view.findViewById<ImageView>(R.id.ivOnboard)
        val title = view.findViewById<TextView>(R.id.tvOnboardTitle)
        val startButton = view.findViewById<Button>(R.id.btnStart)

        // Observe ViewModel
        viewModel.step.observe(viewLifecycleOwner) { step ->
            bindStep(image, title, step)
        }

        viewModel.option.observe(viewLifecycleOwner) { option ->
            bindOptionButton(startButton, option)
        }

        startButton.setOnClickListener {
            onContinueClicked(it)
        }

        // Load the onboarding step
        viewModel.load()
    }

    // -----------------------------------------
    //              UI Bindings
    // -----------------------------------------

    private fun bindStep(image: ImageView, title: TextView, step: Step?) {
        // A null step leaves the image and title as the layout set them.
        if (step == null) return

        Glide.with(this).load(step.media).into(image)
        title.text = step.title
    }

    private fun bindOptionButton(button: Button, option: Option?) {
        if (option == null) return

        // When the option has no title, the button gets the fixed "Start Now" label.
        button.text = option.title ?: "Start Now"
    }

    private fun onContinueClicked(view: View) {
        // If nextStepId has no value yet, 101 is sent instead. The "nextStepId" key must match the
        // one OnboardSecondFragment reads.
        val nextId = viewModel.nextStepId.value ?: 101
        val args = Bundle().apply {
            putInt("nextStepId", nextId)
        }
        findNavController().navigate(R.id.action_onboardFirstFragment_to_onboardSecondFragment, args)
    }

}
