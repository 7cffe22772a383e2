/*
 * Shows example photos and the user's picked photos in two horizontal lists, and lets the user
 * open a gallery picker to choose photos. The fragment-scoped view model holds the screen state
 * and decides what each tap leads to. The fragment observes that view model's event streams and
 * turns each one into navigation on the activity-scoped flow view model, a toast, a retake dialog
 * or reopening the picker. Picker results go back through onPhotosPick, and the picker is
 * preloaded with selectedMedia so earlier choices stay selected when it reopens.
 */
package com.quasarix.ai.ui.flows.optionalSubs.examplePhotos

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeValue
import ff.setDebouncedClickListener
import ih.PhotoAdapter
import javax.inject.Inject
import databinding.FragmentExamplePhotosBinding
import rf.RemoteConfigRepository
import base.BaseFragment
import vb.AlertDialogBuilder
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import photopicker.PhotoPicker
import tf.PickerImageEngine

@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarExamplePhotosFragment : BaseFragment<FragmentExamplePhotosBinding>() {

    @Inject
    lateinit var remoteConfigRepository: RemoteConfigRepository

    /**
     * Each list has its own adapter instance, so the example and selected lists can be given
     * different data.
     */
    private val examplePhotosAdapter: PhotoAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PhotoAdapter()
    }

    private val selectedPhotosAdapter: PhotoAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PhotoAdapter()
    }

    /**
     * Scoped to the activity, so this screen shares flow navigation state with the other screens
     * that use the same activity.
     */
    private val flowViewModel: OptionalSubscriptionBeforeAvatarFlowViewModel by activityViewModels()
    /**
     * Scoped to this fragment, so its state and events last only as long as this screen.
     */
    private val examplePhotosViewModel: OptionalSubscriptionBeforeAvatarExamplePhotosViewModel by viewModels(ownerProducer = { this })

    override fun getLayoutResId(): Int = R.layout.fragment_example_photos

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Placed in onCreate rather than onViewCreated, so the event is not logged again when only
        // the view is recreated.
        examplePhotosViewModel.logExamplePhotosShown()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
        bindListeners()
        examplePhotosViewModel.uiState.observeValue(viewLifecycleOwner) { state ->
            binding.state = state
            // Applies the new state to the layout at once, before the lists are updated below.
            binding.executePendingBindings()
            examplePhotosAdapter.submitList(state.examplePhotos)
            selectedPhotosAdapter.submitList(state.selectedPhotos)
        }
        examplePhotosViewModel.finishCroppingEvents.observe(viewLifecycleOwner) {
            flowViewModel.navigateToPreview()
        }
        examplePhotosViewModel.cropFlowEvents.observe(viewLifecycleOwner) {
            openPhotoPicker()
        }
        examplePhotosViewModel.skipCroppingEvents.observe(viewLifecycleOwner) {
            flowViewModel.skipCropping()
        }
        examplePhotosViewModel.notEnoughFacesEvents.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), getString(R.string.should_upload_photos_with_face), Toast.LENGTH_LONG).show()
        }
        examplePhotosViewModel.notEnoughPhotosEvents.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), R.string.uploaded_photos_not_all_have_face, Toast.LENGTH_SHORT).show()
        }
        // The emitted count fills the dynamic retake message; the dialog cannot be cancelled, so
        // its only way out is the retake button.
        examplePhotosViewModel.selectedCountEvents.observeValue(viewLifecycleOwner) { count ->
            AlertDialogBuilder(requireContext(), R.style.FlowRetakeDialog)
                .setCancelable(false)
                .setPositiveButton(R.string.retake_dialog_button) { dialog, _ ->
                    dialog.dismiss()
                    openPhotoPicker()
                }
                .setMessage(requireContext().getString(R.string.retake_dialog_dynamic, count))
                .show()
        }
        // The flow view model can also request the picker, and it opens the same way as a request
        // from this screen.
        flowViewModel.openPhotoPickerEvents.observe(viewLifecycleOwner) {
            openPhotoPicker()
        }
    }

    private fun setupRecyclerViews() {
        binding.recyclerViewExamplePhotos.run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = examplePhotosAdapter
        }
        binding.recyclerViewSelectedPhotos.run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = selectedPhotosAdapter
        }
    }

    private fun openPhotoPicker() {
        PhotoPicker.create(requireActivity())
            .openGallery(SelectMimeType.TYPE_IMAGE)
            .setCameraEnabled(false)
            .setImageEngine(PickerImageEngine.create())
            .setMaxSelectNum(remoteConfigRepository.maxPhotoCount())
            .setMinSelectNum(remoteConfigRepository.minPhotoCount())
            .setSelectedData(examplePhotosViewModel.selectedMedia)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // A null result is ignored, so the current selection stays unchanged.
                    if (result == null) return
                    examplePhotosViewModel.onPhotosPick(result)
                }

                // Cancelling keeps whatever selection was already stored in the view model.
                override fun onCancel() {
                    // no op
                }
            })
    }

    private fun bindListeners() {
        binding.buttonBack.setOnClickListener {
            flowViewModel.goBack()
        }
        // Debounced so that quick repeated taps do not trigger several cropping decisions.
        binding.frameLayoutSelectPhotos.setDebouncedClickListener {
            examplePhotosViewModel.onCroppingDecision()
        }
    }

}
