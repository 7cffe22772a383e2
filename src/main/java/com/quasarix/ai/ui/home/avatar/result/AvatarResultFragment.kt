/*
 * Shows the outcome of an avatar pack generation: a vertical list of packs, a horizontal strip of
 * style images, and close, retry, save-all and regenerate buttons. Clicks and adapter callbacks go
 * to the fragment-scoped AvatarResultViewModel. Its LiveData streams come back to set the binding
 * state, fill both lists and open dialogs. Closing, empty results and network errors are passed to
 * the activity-scoped HomeViewModel, which also supplies the initial options. Save requests are
 * not answered in the click handlers; they are answered by dialogs that the observers open.
 */
package com.quasarix.ai.ui.home.avatar.result

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.avatar.result.adapter.AvatarGenerateResultAdapter
import com.quasarix.ai.ui.home.avatar.result.singleSave.AvatarGenerateSingleSaveArguments
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentAvatarResultBinding
import decoration.SpacingItemDecoration
import hint.HintDialog
import image4k.Image4kDialog
import imagepicker.SavingCounterDialog
import reselection.PackReSelection
import regenerate.AvatarRegenerateDialog
import regeneratestyle.AvatarResultRegenerateStyleAdapter
import singlesave.SingleSaveDialog
import tooltip.SaveAllBalloonBuilder
import javax.inject.Inject

@AndroidEntryPoint
class AvatarResultFragment : BaseFragment<FragmentAvatarResultBinding>() {

    /**
     * Injected rather than read from a bundle; its packId is reused by retry and regenerate, and
     * the whole object seeds the initial state.
     */
    @Inject
    lateinit var avatarGenerateResultArguments: AvatarResultResultArguments

    @Inject
    lateinit var avatarGenerateResultAdapter: AvatarGenerateResultAdapter

    @Inject
    lateinit var avatarResultRegenerateStyleAdapter: AvatarResultRegenerateStyleAdapter

    private val viewModel: AvatarResultViewModel by viewModels()

    /**
     * Shared with the host activity, so calls on it reach the screen that owns this fragment.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun getLayoutResId(): Int = R.layout.fragment_avatar_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate rather than onViewCreated, so a view recreated from the back stack does
        // not log the event again.
        viewModel.logPacksDetailsShown()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the result held by the activity-scoped model, so it does not outlive this
        // fragment.
        homeViewModel.setAvatarResultData(null)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()
        setupRecyclerViews()
        observeViewModel()
        // Called only after listeners, adapters and observers are in place. It combines the
        // injected arguments with the options kept by HomeViewModel.
        viewModel.initResultState(
            avatarGenerateResultArguments,
            homeViewModel.getAvatarResultOptions()
        )
    }

    private fun bindClickListeners() {
        binding.closeButton.setOnClickListener {
            homeViewModel.closeAvatarResult()
        }

        binding.retryButton.setOnClickListener {
            viewModel.fetchAvatarPackResult(avatarGenerateResultArguments.packId)
        }

        binding.saveAllButton.setOnClickListener {
            // The answer arrives through getCanSaveAll, which opens the 4K dialog.
            viewModel.updateCanSaveAll()
        }
        binding.regenerateButton.setOnClickListener {
            // The resulting PackReSelection arrives through getPackReSelection; a null value opens
            // nothing.
            viewModel.publishReSelection(avatarGenerateResultArguments.packId, homeViewModel.getRegenerateOptions())
        }
    }

    private fun setupRecyclerViews() {
        binding.resultRecyclerView.apply {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = avatarGenerateResultAdapter
            addItemDecoration(
                SpacingItemDecoration(
                    resources.getDimensionPixelSize(
                        R.dimen.dp_8
                    )
                )
            )
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
        // The tapped item goes to the view model, and the save dialog opens only when
        // getSingleSaveEvent emits.
        avatarGenerateResultAdapter.setPhotoClickListener {
            viewModel.saveSinglePhoto(it)
        }
        binding.regenerateStyleRecyclerView.apply {
            adapter = avatarResultRegenerateStyleAdapter
            layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

    }

    private fun observeViewModel() {

        viewModel.getResultStateLive().observe(viewLifecycleOwner) { fragmentState ->
            binding.setState(fragmentState)
            // Forces the new state onto the views now instead of on the next frame, before the
            // style list is submitted.
            binding.executePendingBindings()
            // When there are no images, the style strip keeps whatever list it already shows.
            fragmentState.getImages()?.let {
                avatarResultRegenerateStyleAdapter.submitList(it)
            }
        }

        viewModel.getAvatarPacks().observe(viewLifecycleOwner) { avatarPacks ->
            avatarGenerateResultAdapter.submitList(avatarPacks)
        }

        viewModel.getSingleSaveEvent().observe(viewLifecycleOwner) { arguments ->
            showSingleSaveDialog(arguments)
        }
        viewModel.getSaveAllRequest().observe(viewLifecycleOwner) {
            showTipBalloon()
        }
        viewModel.getCanSaveAll().observe(viewLifecycleOwner) { hasImage4k ->
            showImage4kDialog(hasImage4k == true)
        }
        viewModel.getSaveAllUrls().observe(viewLifecycleOwner) { imageUrls ->
            showSavingCounterDialog(imageUrls)
        }

        viewModel.getPendingSaveAllLive().observe(viewLifecycleOwner) {
            showHintDialog()
        }
        viewModel.getNoResultError().observe(viewLifecycleOwner) {
            homeViewModel.onAvatarNoResult()
        }

        viewModel.getPackReSelection().observe(viewLifecycleOwner) { regenerateAvatarData ->
            regenerateAvatarData?.let { showRegenerateDialog(it) }
        }
        viewModel.getNetworkError().observe(viewLifecycleOwner) {
            homeViewModel.onAvatarNetworkError()
        }
    }

    private fun showSavingCounterDialog(images: List<String>) {
        // The static isShowing flag stops a repeated emission from stacking a second counter on top
        // of an open one.
        if (!SavingCounterDialog.isShowing) {
            SavingCounterDialog.setImages(images)
            SavingCounterDialog.newInstance().apply {
                show(this@AvatarResultFragment.childFragmentManager, SavingCounterDialog::class.java.simpleName)
                setOnSaveAllRequested {
                    // The counter and single-save dialogs both route their save-all request to the
                    // same view model call.
                    viewModel.onSaveAllRequested()
                }
            }
        }
    }

    private fun showSingleSaveDialog(args: AvatarGenerateSingleSaveArguments) {
        if (!SingleSaveDialog.isShowing) {
            SingleSaveDialog.newInstance(args).apply {
                show(this@AvatarResultFragment.childFragmentManager, SingleSaveDialog::class.java.simpleName)
                setOnSaveAllRequested {
                    viewModel.onSaveAllRequested()
                }
            }
        }
    }

    // The hint is skipped while any of the save dialogs is open.
    private fun showHintDialog() {
        // Also skipped when a hint is already open.
        if (!HintDialog.isShowing && !isAnyDialogShowing()) {
            HintDialog.newInstance().apply {
                show(this@AvatarResultFragment.childFragmentManager, HintDialog::class.java.simpleName)
            }
        }
    }

    private fun showRegenerateDialog(regenerateAvatarData: PackReSelection) {
        if (!AvatarRegenerateDialog.isShowing) {
            AvatarRegenerateDialog.newInstance(regenerateAvatarData).apply {
                show(this@AvatarResultFragment.childFragmentManager, AvatarRegenerateDialog::class.java.simpleName)
            }
        }
    }

    private fun showTipBalloon() {
        // A fresh balloon is built for every emission and bound to the view lifecycle.
        val balloon = SaveAllBalloonBuilder(
            requireContext(),
            viewLifecycleOwner
        ).createBalloon()
        balloon.showAlignBottom(binding.root)
    }

    private fun showImage4kDialog(hasImage4K: Boolean) {
        if (!Image4kDialog.isShowing) {
            Image4kDialog.newInstance().apply {
                // The 4K flag is set on the dialog class, not the instance, before show is called.
                Image4kDialog.setImage4k(hasImage4K)
                show(this@AvatarResultFragment.childFragmentManager, Image4kDialog::class.java.simpleName)
                // The dialog's three callbacks lead on: loading URLs feeds getSaveAllUrls, which
                // opens the saving counter.
                setOnLoadSaveAllUrls {
                    viewModel.loadSaveAllUrls()
                }
                setOnSaveAll {
                    viewModel.saveAll()
                }
                setOnSaveAllCancelled {
                    viewModel.onSaveAllCancelled()
                }
            }
        }
    }

    /**
     * Only the three save dialogs count here; an open hint or regenerate dialog does not block the
     * hint.
     */
    private fun isAnyDialogShowing(): Boolean =
        SavingCounterDialog.isShowing || Image4kDialog.isShowing || SingleSaveDialog.isShowing
}
