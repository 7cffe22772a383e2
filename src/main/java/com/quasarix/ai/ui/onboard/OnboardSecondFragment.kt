/*
 * Shows a step's title and description, with its options in a RecyclerView list, all loaded by
 * OnboardSecondViewModel for the step id given in the arguments. Picking an option records it in
 * the view model. It then moves to the third screen with the option's id, next step, type and
 * feature title. The fragment holds the adapter only while its view exists and releases it in
 * onDestroyView.
 */
package com.quasarix.ai.ui.onboard

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.Option
import com.quasarix.ai.data.remote.model.response.onboarding.Step
import com.quasarix.ai.ui.onboard.adapter.OptionsAdapter
import dagger.hilt.android.AndroidEntryPoint
import androidx.fragment.app.Fragment

@AndroidEntryPoint
class OnboardSecondFragment : Fragment(R.layout.fragment_onboard_2) {

    private val viewModel: OnboardSecondViewModel by viewModels()
    private var adapter: OptionsAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvOptions = view.findViewById<RecyclerView>(R.id.rvOptions)
        rvOptions.layoutManager = LinearLayoutManager(requireContext())

        // The 101 fallback applies only when there is no arguments Bundle. A Bundle without the
        // key gives 0 from getInt.
        val stepId = arguments?.getInt("nextStepId") ?: 101
        viewModel.step.observe(viewLifecycleOwner) { step -> bindStepText(view, step) }
        viewModel.options.observe(viewLifecycleOwner) { options -> bindOptions(rvOptions, options) }
        viewModel.error.observe(viewLifecycleOwner) { err -> showToast(err) }
        viewModel.load(stepId)
    }

    private fun bindStepText(view: View, step: Step) {
        view.findViewById<TextView>(R.id.tvTitle).text = step.title
        view.findViewById<TextView>(R.id.tvDesc).text = step.description
    }

    private fun bindOptions(
        recyclerView: RecyclerView,
        options: List<Option>
    ) {
        options.forEach{
            Log.e("OnboardingFeature", "title: ${it.feature?.title}, name: ${it.feature?.name}")
        }
        // Each time the options LiveData emits, a new adapter replaces the current one, and its
        // clicks go to onOptionSelected.
        adapter = OptionsAdapter(options) { option -> onOptionSelected(option) }
        recyclerView.adapter = adapter
    }

    private fun onOptionSelected(option: Option) {
        viewModel.selectOption(option)
        val args = Bundle().apply {
            // A null or non-numeric option value becomes 1, so "3" gives 3 and "abc" gives 1. A
            // null nextStepId becomes 101.
            putInt("selectedOptionId", option.value?.toIntOrNull() ?: 1)
            putInt("nextStepId", option.nextStepId ?: 101)
            putInt("optionType", option.type)
            putString("featureTitle", option.feature?.title)
        }
        findNavController().navigate(R.id.action_onboardSecondFragment_to_onboardThirdFragment, args)
    }

    private fun showToast(msg: String?) {
        msg?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is released and cleared together with the view, because a later
        // onViewCreated builds a fresh one through bindOptions.
        adapter?.release()
        adapter = null
    }
}
