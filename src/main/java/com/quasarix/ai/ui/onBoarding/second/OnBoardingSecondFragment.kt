/*
 * Shows the onboarding prompt grid and forwards the user's choice to the activity-wide onboarding
 * flow. Each state from the screen's own view model is pushed into the data binding and the
 * adapter's list. A tapped grid item is stored as the selection in that view model. Continue sends
 * the selected prompt to the shared activity view model, and retry asks the screen's view model to
 * load again.
 */
package com.quasarix.ai.ui.onBoarding.second

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import com.quasarix.ai.R
import com.quasarix.ai.ui.onBoarding.OnBoardingViewModel
import gf.GridSpacingItemDecoration
import base.BaseFragment
import jj.PromptsAdapter
import lf.OnBoardingSecondBinding

@AndroidEntryPoint
class OnBoardingSecondFragment : BaseFragment<OnBoardingSecondBinding>() {
    private val viewModel: OnBoardingSecondViewModel by viewModels()
    private val onBoardingViewModel: OnBoardingViewModel by activityViewModels()
    /**
     * Built on first use in setupRecycler; unsynchronized lazy is enough because only main-thread
     * callbacks touch it.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { PromptsAdapter() }


    override fun getLayoutResId() = R.layout.on_boarding_second

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recycler and listeners are set up before observing, so every delivered state reaches
        // an already attached adapter.
        setupRecycler()
        setupClicks()
        viewModel.state.observe(viewLifecycleOwner) {
            binding.state = it
            // Applies the binding now rather than on the next frame, so bound views match the list
            // submitted just below.
            binding.executePendingBindings()
            adapter.submitList(it.prompts)
        }
    }

    private fun setupRecycler() {
        with(binding.promptsRecycler) {
            layoutManager = GridLayoutManager(requireContext(), 2)
            // The qualifier is needed because inside with(...) a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@OnBoardingSecondFragment.adapter
            addItemDecoration(GridSpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.common_padding_large)))
        }
        adapter.setOnPromptClickListener {
            viewModel.selectPrompt(it)
        }
    }

    private fun setupClicks() {
        binding.continueButton.setOnClickListener {
            // If there is no state or nothing is selected yet, the click does nothing.
            binding.state?.selectedPrompt?.let(onBoardingViewModel::onPromptSelected)
        }
        binding.retryButton.setOnClickListener {
            viewModel.retry()
        }
    }
}
