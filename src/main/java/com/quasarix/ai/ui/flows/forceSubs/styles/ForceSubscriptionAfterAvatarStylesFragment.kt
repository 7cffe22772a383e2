/*
 * Shows avatar styles in a two-column grid and passes the user's picks to the activity-wide flow.
 * On view creation, observers are set up for three outputs of the fragment-scoped styles view
 * model: state refreshes the binding and list, errors show a balloon, and selected styles go to
 * the flow view model. Styles are then fetched for the draft's gender. Grid taps toggle a style,
 * next fetches again, skip filters the selection, and back calls fireContinue.
 */
package com.quasarix.ai.ui.flows.forceSubs.styles

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeLiveData
import gf.GridSpacingItemDecoration
import lf.ForceSubscriptionAfterAvatarStylesBinding
import base.BaseFragment
import vh.AvatarStyleAdapter
import zf.BalloonBuilder

@AndroidEntryPoint
class ForceSubscriptionAfterAvatarStylesFragment : BaseFragment<ForceSubscriptionAfterAvatarStylesBinding>() {

    override fun getLayoutResId() = R.layout.fragment_force_subscription_after_avatar_styles

    /**
     * Scoped to the host activity, so other fragments in that activity share this instance and its
     * avatar draft.
     */
    private val flowViewModel by activityViewModels<ForceSubscriptionAfterAvatarFlowViewModel>()
    /**
     * Scoped to this fragment, so it lives as long as the fragment does, not the activity.
     */
    private val stylesViewModel by viewModels<ForceSubscriptionAfterAvatarStylesViewModel>(ownerProducer = { this })
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { AvatarStyleAdapter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        stylesViewModel.state.observeLiveData(viewLifecycleOwner) {
            binding.state = it
            // Applies the new state right away instead of on the next frame.
            binding.executePendingBindings()

            // A null styles list leaves the adapter's current items unchanged.
            it.styles?.let {
                adapter.submitList(it)
            }
        }

        stylesViewModel.errors.observe(viewLifecycleOwner) { showBalloon() }
        stylesViewModel.selectedStyles.observeLiveData(viewLifecycleOwner) {
            flowViewModel.submitStyles(it)
        }

        // Requires that the draft already has a gender, otherwise !! throws a
        // NullPointerException.
        stylesViewModel.fetchAvatarStyles(flowViewModel.getAvatarDraft().gender!!)

        setupRecyclerView()
        bindClickListeners()
    }

    private fun setupRecyclerView() {
        binding.recyclerStyles.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            addItemDecoration(GridSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.margin_8dp)))
            adapter = this@ForceSubscriptionAfterAvatarStylesFragment.adapter
        }

        adapter.setOnItemClickListener {
            stylesViewModel.toggleStyle(it)
        }
    }

    private fun onBackClick(view: View) {
        flowViewModel.fireContinue()
    }

    private fun onNextClick(view: View) {
        stylesViewModel.fetchAvatarStyles(flowViewModel.getAvatarDraft().gender!!)
    }

    private fun onSkipClick(view: View) {
        stylesViewModel.filterSelectedStyles()
    }

    private fun showBalloon() {
        // Tied to the view lifecycle owner, so the balloon follows the fragment's view lifetime.
        val balloon = BalloonBuilder(requireContext(), viewLifecycleOwner).build()

        // Shows the balloon anchored to the root view with default offsets.
        balloon.showAlignTop(binding.root)
    }

    private fun bindClickListeners() {
        binding.imgBack.setOnClickListener(::onBackClick)
        binding.btnNext.setOnClickListener(::onNextClick)
        binding.imgSkip.setOnClickListener(::onSkipClick)
    }
}
