/*
 * Shows avatar styles in a two-column grid, loaded for the gender held in the shared flow view
 * model's avatar draft. Item taps toggle selection in this screen's view model, and each selection
 * change it emits is passed back into the flow view model. Each state emission rebinds the layout
 * and submits the style list to the adapter, and error events show a tip balloon. onViewCreated
 * wires listeners, the grid and the observers before the first fetch, so the first result lands on
 * views that are ready.
 */
package com.quasarix.ai.ui.flows.optionalSubs.styles

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeLiveData
import gf.GridSpacingItemDecoration
import lf.OptionalSubscriptionBeforeAvatarStylesBinding
import vh.AvatarStyleAdapter
import base.BaseFragment
import zf.BalloonBuilder

@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarStylesFragment : BaseFragment<OptionalSubscriptionBeforeAvatarStylesBinding>() {

    private val viewModel: OptionalSubscriptionBeforeAvatarStylesViewModel by viewModels()
    /**
     * Scoped to the activity, so the avatar draft and chosen styles are shared with the flow's
     * other screens instead of being recreated for this fragment.
     */
    private val flowViewModel: OptionalSubscriptionBeforeAvatarFlowViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory },
        extrasProducer = { requireActivity().defaultViewModelCreationExtras }
    )

    private val adapter: AvatarStyleAdapter by lazy(LazyThreadSafetyMode.NONE) { AvatarStyleAdapter() }

    override fun getLayoutResId(): Int = R.layout.optional_subscription_before_avatar_styles

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        setupRecyclerView()
        observeViewModel()
        // The draft's gender must already be set by an earlier step; if it is null, !! throws a
        // NullPointerException.
        viewModel.fetchAvatarStyles(flowViewModel.avatarDraft.gender!!)
    }

    private fun observeViewModel() {
        viewModel.state.observeLiveData(viewLifecycleOwner) { state ->
            binding.state = state
            // Applies the new state to the views at once instead of on the next frame.
            binding.executePendingBindings()

            // A null styles list keeps the adapter's current items rather than clearing them.
            state.styles?.let { styles ->
                adapter.submitList(styles)
            }
        }
        // Every error event shows the balloon; its payload is ignored.
        viewModel.errors.observe(viewLifecycleOwner, ::onTipRequested)
        viewModel.selectedStyles.observeLiveData(viewLifecycleOwner, flowViewModel::selectStyles)
    }

    private fun onTipRequested(event: Any?) {
        showTipBalloon()
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener(::onBackClicked)
        binding.submitButton.setOnClickListener(::onSubmitClicked)
        binding.skipButton.setOnClickListener(::onSkipClicked)
        binding.backButton.setOnClickListener(::onHelpClicked)
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            addItemDecoration(GridSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.grid_spacing)))
            adapter = this@OptionalSubscriptionBeforeAvatarStylesFragment.adapter
        }
        // Only the tapped position is passed on; the view model works out which style it is.
        adapter.setOnItemClickListener { position ->
            viewModel.toggleStyleSelection(position)
        }
    }

    private fun showTipBalloon() {
        BalloonBuilder(requireContext(), viewLifecycleOwner)
            .build()
            .showAlignTop(binding.root)
    }

    private fun onBackClicked(view: View) {
        flowViewModel.goBack()
    }

    private fun onHelpClicked(view: View) {
        flowViewModel.goBack()
    }

    private fun onSubmitClicked(view: View) {
        val gender = flowViewModel.avatarDraft.gender!!
        viewModel.fetchAvatarStyles(gender)
    }

    private fun onSkipClicked(view: View) {
        // The result reaches the flow through the selectedStyles observer set up in
        // observeViewModel.
        viewModel.updateSelectedStyles()
    }
}
