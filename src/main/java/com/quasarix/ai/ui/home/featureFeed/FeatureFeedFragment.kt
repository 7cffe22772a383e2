/*
 * Binds the feature feed screen. It renders its own view model's user state and hands clicks and
 * view-model events to the activity-scoped home view model for navigation, the paywall and receipt
 * handling. Premium status flows one way, from the home view model into the feed view model: first
 * as a snapshot before the first refresh, then as updates. Refreshes come from the retry and
 * refresh buttons or from the home view model's refresh event. All observers use
 * viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.quasarix.ai.ui.home.featureFeed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import lf.FeatureFeedBinding
import qi.ChoiceDialogFragment
import ff.observe as observeValue

@AndroidEntryPoint
class FeatureFeedFragment : BaseFragment<FeatureFeedBinding>() {

    private val viewModel: FeatureFeedViewModel by viewModels()
    /**
     * Scoped to the host activity, so this screen acts on the same home state as the other
     * screens.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun getLayoutResId(): Int = R.layout.feature_feed

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpClickListeners()
        viewModel.userState.observe(viewLifecycleOwner) {
            binding.uiState = it
            // Applies the new state to the views right away instead of waiting for the next frame.
            binding.executePendingBindings()
        }
        viewModel.premiumEventLiveData.observe(viewLifecycleOwner) {
            homeViewModel.navigateToAvatars()
        }
        viewModel.freeEventLiveData.observe(viewLifecycleOwner) {
            homeViewModel.onCreateImageClicked()
        }
        viewModel.expiredReceiptIdLiveData.observeValue(viewLifecycleOwner) {
            showChoiceDialog(it)
        }
        viewModel.nonUsedReceiptLiveData.observe(viewLifecycleOwner) {
            homeViewModel.onNonUsedAvatarReceipt(it)
        }
        // Premium must be set before load, which depends on it.
        viewModel.setPremium(homeViewModel.isPremium)
        viewModel.refresh()

        // Later premium changes only update the feed view model. This observer does not trigger a
        // refresh by itself.
        homeViewModel.premiumState.observeValue(viewLifecycleOwner) {
            viewModel.setPremium(it)
        }
        homeViewModel.refreshFeedEvent.observe(viewLifecycleOwner) {
            viewModel.refresh()
        }
    }

    private fun showChoiceDialog(receiptId: Int) {
        // Skips opening the dialog while one is already on screen, so repeated expired-receipt
        // events do not stack dialogs.
        if (!ChoiceDialogFragment.isShowing()) {
            ChoiceDialogFragment.newInstance(receiptId).apply {
                // Shown on childFragmentManager, so the dialog belongs to this fragment rather
                // than the activity.
                show(this@FeatureFeedFragment.childFragmentManager, ChoiceDialogFragment::class.simpleName)
                // The listener sends back the receipt id captured when the dialog was created, not a
                // later one.
                setOnSelectedListener {
                    homeViewModel.onChoiceSelected(receiptId)
                }
            }
        }
    }

    private fun setUpClickListeners() {
        binding.createAvatarCard.setOnClickListener {
            homeViewModel.onCreateAvatarClicked()
        }
        binding.avatarInfoText.setOnClickListener {
            viewModel.emitPlanEvent()
        }
        binding.createImageCard.setOnClickListener {
            homeViewModel.onCreateImageClicked()
        }
        binding.retryButton.setOnClickListener {
            viewModel.refresh()
        }
        binding.premiumButton.setOnClickListener {
            homeViewModel.openPaywall()
        }
        binding.refreshButton.setOnClickListener {
            viewModel.refresh()
        }
        binding.settingsButton.setOnClickListener {
            homeViewModel.onSettingsClicked()
        }
    }
}
