/*
 * Shows a preview of the user's avatar photos and styles and offers an optional subscription
 * before the avatar flow continues. The fragment-scoped preview view model owns the screen state,
 * purchase events and payment form URL. The activity-scoped flow view model is shared across the
 * flow; it supplies the styles and receives navigation, product and payment calls. Purchase
 * progress and status also travel back from the flow view model into the preview view model.
 */
package com.quasarix.ai.ui.flows.optionalSubs.preview

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeChanges
import gf.SpacingItemDecoration
import javax.inject.Inject
import lf.OptionalSubscriptionBeforeAvatarPreviewBinding
import og.PicturesAdapter
import og.StylesAdapter
import vb.AlertDialogBuilder
import base.BaseFragment

@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarPreviewFragment :
    BaseFragment<OptionalSubscriptionBeforeAvatarPreviewBinding>() {

    override fun getLayoutResId() = R.layout.optional_subscription_before_avatar_preview

    @Inject
    lateinit var stylesAdapter: StylesAdapter

    @Inject
    lateinit var picturesAdapter: PicturesAdapter

    private val flowViewModel by activityViewModels<OptionalSubscriptionBeforeAvatarFlowViewModel>()

    private val previewViewModel by viewModels<OptionalSubscriptionBeforeAvatarPreviewViewModel>()

    /**
     * Enabled from construction, so it takes over back presses as soon as it is registered and
     * routes them to the same handling as the continue action.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            previewViewModel.onContinueClicked()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered against the fragment's own lifecycle, so the dispatcher drops it when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLists()
        setupClickListeners()

        with(previewViewModel) {
            state.observeChanges(viewLifecycleOwner) { state ->
                binding.state = state
                // Applies the new state to the views at once instead of on the next frame, keeping
                // bound views in step with the lists submitted just after.
                binding.executePendingBindings()
                picturesAdapter.submitList(state.avatarPhotos)
                stylesAdapter.submitList(state.avatarStyles)
            }
            // An upgrade event navigates back through the shared flow.
            upgradeEventLive.observe(viewLifecycleOwner) { flowViewModel.goBack() }
            closeEventLive.observe(viewLifecycleOwner) { showCloseDialog() }
            productLive.observeChanges(viewLifecycleOwner) { flowViewModel.onProductSelected(it) }
            errorEventLive.observe(viewLifecycleOwner) { showErrorDialog() }
            // The destructured order is productId, formUrl, price, but the flow call takes
            // formUrl first.
            formUrlLive.observeChanges(viewLifecycleOwner) { (productId, formUrl, price) ->
                flowViewModel.openZotloPayment(formUrl, productId, price)
            }

            // The styles held by the flow view model are handed in here. setupLists reads the same
            // list to choose the styles grid layout.
            setParameters(flowViewModel.styles)
        }

        with(flowViewModel) {
            // These observers feed the shared purchase state back into the preview view model,
            // closing the loop started by its product and payment events.
            purchaseInProgressLive.observeChanges(viewLifecycleOwner) { previewViewModel.setInProgress(it) }
            resourceStatusLive.observeChanges(viewLifecycleOwner) { previewViewModel.onPurchaseStatusChanged(it) }
        }
    }

    private fun setupLists() {
        binding.picturesRecycler.adapter = picturesAdapter
        binding.picturesRecycler.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        binding.stylesRecycler.adapter = stylesAdapter
        // With a horizontal grid the span count is the number of rows. One style gives a single
        // row, and five styles give two rows of three columns.
        binding.stylesRecycler.layoutManager = if (flowViewModel.styles.size == 1) {
            GridLayoutManager(requireContext(), 1, RecyclerView.HORIZONTAL, false)
        } else {
            GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
        }

        binding.stylesRecycler.addItemDecoration(
            SpacingItemDecoration(
                spacingPx = binding.stylesRecycler.resources
                    .getDimensionPixelSize(R.dimen.padding_large)
            )
        )
    }

    private fun showErrorDialog() {
        // Non-cancelable, so the user must choose. Retrying asks for a new payment form URL, which
        // arrives through formUrlLive and opens payment again.
        AlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
            .setCancelable(false)
            .setTitle(getString(R.string.error_dialog_title))
            .setMessage(R.string.something_went_wrong_try_again)
            .setPositiveButton(R.string.text_try_again) { dialog, _ ->
                dialog.dismiss()
                previewViewModel.createFormUrlForZotlo()
            }
            .setNegativeButton(R.string.text_exit) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun showCloseDialog() {
        // Only the positive answer continues the flow; the negative one just dismisses and stays
        // on this screen.
        AlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
            .setCancelable(false)
            .setMessage(R.string.txt_leave_without_saving_progress)
            .setPositiveButton(R.string.text_yes) { dialog, _ ->
                dialog.dismiss()
                flowViewModel.onContinueClick()
            }
            .setNegativeButton(R.string.text_no) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun setupClickListeners() {
        // Subscribe goes through the preview view model, while skip goes straight to the flow view
        // model.
        binding.subscribeButton.setOnClickListener {
            previewViewModel.onSubscribeClicked()
        }
        binding.skipButton.setOnClickListener {
            flowViewModel.onSkipClicked()
        }
    }
}
