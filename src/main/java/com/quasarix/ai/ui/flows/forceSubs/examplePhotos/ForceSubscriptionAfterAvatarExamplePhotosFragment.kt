/*
 * Shows a photo-upload screen with two horizontal strips, one for example photos and one for the
 * user's chosen photos, and lets the user pick images from the gallery. UI state from the
 * fragment-scoped view model is bound to the layout and pushed into both adapters. One-shot events
 * from that view model either call the activity-scoped flow view model, show a toast or a blocking
 * retake dialog, or reopen the picker. Picker results go back to the fragment view model through
 * onPhotosPick.
 */
package com.quasarix.ai.ui.flows.forceSubs.examplePhotos

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowViewModel
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener as OnMediaResultListener
import dagger.hilt.android.AndroidEntryPoint
import ff.observe
import ff.setDebouncedClickListener
import javax.inject.Inject
import base.BaseFragment
import ih.PhotoAdapter
import lf.ExamplePhotosBinding
import rf.RemoteConfigRepository
import tf.PickerImageEngine
import photopicker.PhotoPicker
import vb.AlertDialogBuilder

@AndroidEntryPoint
class ForceSubscriptionAfterAvatarExamplePhotosFragment : BaseFragment<ExamplePhotosBinding>() {

    @Inject
    lateinit var remoteConfigRepository: RemoteConfigRepository

    /**
     * NONE skips locking on first access, which is fine while both adapters are first touched on
     * the main thread in onViewCreated; they live on the fragment, so a recreated view reuses the
     * same instances.
     */
    private val examplePhotosAdapter: PhotoAdapter by lazy(LazyThreadSafetyMode.NONE) { PhotoAdapter() }
    private val selectedPhotosAdapter: PhotoAdapter by lazy(LazyThreadSafetyMode.NONE) { PhotoAdapter() }

    /**
     * The flow view model is shared with everything scoped to the hosting activity, while
     * photosViewModel belongs to this fragment alone.
     */
    private val flowViewModel: ForceSubscriptionAfterAvatarFlowViewModel by activityViewModels()
    private val photosViewModel: ForceSubscriptionAfterAvatarExamplePhotosViewModel by viewModels()

    override fun getLayoutResId(): Int = R.layout.example_photos

    /**
     * Recyclers get their layout managers and adapters before any observer is registered, so the
     * first state delivered already has views to land in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
        setupListeners()
        observeViewModel()
        observeFlowEvents()
    }

    private fun setupRecyclerViews() {
        with(binding.recyclerExamplePhotos) {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = examplePhotosAdapter
        }

        with(binding.recyclerSelectedPhotos) {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = selectedPhotosAdapter
        }
    }

    private fun setupListeners() {
        // Continue goes straight to the flow view model, while the photo frame goes through the
        // fragment view model, which decides which event to emit.
        binding.continueButton.setOnClickListener {
            onNextClick(it)
        }

        binding.frameLayoutSelectPhotos.setDebouncedClickListener {
            photosViewModel.onContinueClicked()
        }
    }

    private fun observeViewModel() {
        photosViewModel.uiState.observe(viewLifecycleOwner) { state ->
            binding.state = state
            // Forces the binding to apply now, so the layout reflects the state before the lists
            // are diffed.
            binding.executePendingBindings()
            examplePhotosAdapter.submitList(state.examplePhotos)
            selectedPhotosAdapter.submitList(state.selectedPhotos)
        }

        // Each event maps to one reaction: flow calls for croppedPhotosReady and
        // secondaryNavigation, the picker for primaryNavigation, and toasts for face problems.
        with(photosViewModel){
            croppedPhotosReady.observe(viewLifecycleOwner) { onFlowStartRequested() }
            primaryNavigation.observe(viewLifecycleOwner) { onAddPhotosClicked() }
            secondaryNavigation.observe(viewLifecycleOwner) { onFlowFinishRequested() }
            noFacePhotos.observe(viewLifecycleOwner) { showErrorToast() }
            notEnoughPhotos.observe(viewLifecycleOwner) { showInfoToast() }
            // The dialog cannot be cancelled, so its only exit is the retake button, which reopens
            // the picker; count fills the format argument of the dynamic message.
            missingFaceCount.observe(viewLifecycleOwner) { count ->
                AlertDialogBuilder(requireContext(), R.style.FlowRetakeDialog)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retake_dialog_button) { dialog, _ ->
                        dialog.dismiss()
                        pickPhotos()
                    }
                    .setMessage(
                        requireContext().getString(R.string.retake_dialog_dynamic, count)
                    )
                    .show()
            }
        }
    }

    private fun observeFlowEvents() {
        // Any permission event reopens the picker, whatever its payload.
        flowViewModel.permissionEvents.observe(viewLifecycleOwner) { onRetakeRequested() }
    }

    private fun onFlowStartRequested() {
        flowViewModel.showStepThree()
    }

    private fun onFlowFinishRequested() {
        flowViewModel.fireRetry()
    }

    private fun showErrorToast() {
        Toast.makeText(
            requireContext(),
            getString(R.string.should_upload_photos_with_face),
            Toast.LENGTH_LONG
        ).show()
    }

    private fun showInfoToast() {
        Toast.makeText(
            requireContext(),
            R.string.uploaded_photos_not_all_have_face,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun onAddPhotosClicked() {
        pickPhotos()
    }

    private fun onRetakeRequested() {
        pickPhotos()
    }

    /**
     * Only images are offered and the camera is off; min and max counts are read from remote
     * config each time the picker opens, and the current selectedMedia is preselected.
     */
    private fun pickPhotos() {
        PhotoPicker.create(requireActivity())
            .openGallery(SelectMimeType.TYPE_IMAGE)
            .setCameraEnabled(false)
            .setImageEngine(PickerImageEngine.create())
            .setMaxSelectNum(remoteConfigRepository.maxPhotoCount())
            .setMinSelectNum(remoteConfigRepository.minPhotoCount())
            .setSelectedData(photosViewModel.selectedMedia)
            .forResult(
                object : OnMediaResultListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // A null result leaves the selection unchanged, as does a cancel, which
                        // does nothing.
                        if (result == null) return
                        photosViewModel.onPhotosPick(result)
                    }

                    override fun onCancel() = Unit
                }
            )
    }

    private fun onNextClick(view: View) {
        flowViewModel.fireContinue()
    }

}
