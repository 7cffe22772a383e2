/*
 * Shows a preview of cached photos and selected styles, lets the user start avatar pack
 * generation, and sends back and close presses to the paywall step of the shared flow. The
 * activity-scoped flow view model supplies the avatar draft and receives continue and notification
 * results, while the fragment-scoped preview view model holds the screen state and emits paywall,
 * error and success events. On view creation the fragment attaches the adapters, then observes
 * state and events, then seeds state through startGeneration. An error opens a retry dialog whose
 * confirm button goes back through the continue button.
 */
package com.quasarix.ai.ui.flows.forceSubs.preview

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.areNotificationsEnabled
import ff.observe
import gf.SpacingItemDecoration
import javax.inject.Inject
import lf.ForceSubscriptionAfterAvatarPreviewBinding
import base.BaseFragment
import og.PicturesAdapter
import og.StylesAdapter
import vb.AlertDialogBuilder

@AndroidEntryPoint
class ForceSubscriptionAfterAvatarPreviewFragment : BaseFragment<ForceSubscriptionAfterAvatarPreviewBinding>() {


    @Inject
    lateinit var picturesAdapter: PicturesAdapter


    @Inject
    lateinit var stylesAdapter: StylesAdapter

    private val flowViewModel by activityViewModels<ForceSubscriptionAfterAvatarFlowViewModel>()

    private val previewViewModel by viewModels<ForceSubscriptionAfterAvatarPreviewViewModel>()

    /**
     * Enabled from the start, so every back press goes to requestPaywall instead of leaving the
     * screen, and it is dropped while generation is loading.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            previewViewModel.requestPaywall()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.force_subscription_after_avatar_preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the fragment as lifecycle owner removes the callback when the fragment is
        // destroyed; registering in onCreate adds it once rather than on each view recreation.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
        bindClickListeners()
        // Each state emission pushes the state into the binding, flushes it at once with
        // executePendingBindings, and resubmits both lists.
        previewViewModel.state.observe(viewLifecycleOwner) { state ->
            binding.state = state
            binding.executePendingBindings()
            picturesAdapter.submitList(state.pictures)
            stylesAdapter.submitList(state.styles)
        }
        previewViewModel.paywallEvents.observe(viewLifecycleOwner, ::onPaywallRequired)
        previewViewModel.errorEvents.observe(viewLifecycleOwner, ::onErrorReceived)
        previewViewModel.successEvents.observe(viewLifecycleOwner, ::onSuccessReceived)
        // Runs on every view creation, such as after rotation, but startGeneration only seeds
        // state when none exists, so the existing state is kept.
        previewViewModel.startGeneration(flowViewModel.getAvatarDraft().getSelectedStyles())
    }

    private fun bindClickListeners() {
        binding.closeButton.setOnClickListener(::onCloseClicked)
        binding.continueButton.setOnClickListener(::onContinueClicked)
    }

    private fun setupRecyclerViews() {
        with(binding.picturesRecycler) {
            adapter = picturesAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }
        with(binding.stylesRecycler) {
            adapter = stylesAdapter
            // A span count of 2 with horizontal orientation lays the styles out as two rows that
            // scroll sideways.
            layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
            addItemDecoration(
                    SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.margin_small))
            )
        }
    }

    private fun onContinueClicked(view: View) {
        previewViewModel.onGenerateButtonClicked(flowViewModel.getAvatarDraft())
    }

    /**
     * The paywall event carries no data; it only advances the flow.
     */
    private fun onPaywallRequired(ignored: Any?) {
        flowViewModel.fireContinue()
    }

    private fun onCloseClicked(view: View) = previewViewModel.requestPaywall()

    private fun onDialogDismissed(dialog: DialogInterface, which: Int) = dialog.dismiss()

    /**
     * Confirming goes through the continue button's click path, so the retry is subject to the
     * same loading guard in onGenerateButtonClicked.
     */
    private fun onDialogConfirmed(dialog: DialogInterface, which: Int) {
        binding.continueButton.performClick()
        dialog.dismiss()
    }

    private fun showConfirmDialog() {
        AlertDialogBuilder(requireContext(), R.style.AppTheme_AlertDialogTheme)
                .setMessage(R.string.something_went_wrong_try_again)
                .setPositiveButton(R.string.all_ok, ::onDialogConfirmed)
                .setNegativeButton(R.string.all_no, ::onDialogDismissed)
                .show()
    }

    /**
     * Every error event opens the same retry dialog, and the event payload is ignored.
     */
    private fun onErrorReceived(event: Any?) {
        showConfirmDialog()
    }

    private fun onSuccessReceived(event: Any?) {
        // On success the flow receives whether notifications are enabled at this moment.
        flowViewModel.onNotificationResult(areNotificationsEnabled(requireContext()))
    }
}
