/*
 * Loads one photo from its arguments into the view model together with the activity's premium
 * flag, and routes the save, 4K save and share buttons to that view model. Save-all instead calls
 * the caller's listener and closes. The view model answers through LiveData that the dialog
 * observes: toasts for a saved photo, an error or a locked 4K save, a permission request when
 * gallery access is denied, and a share chooser for a file.
 */
package singlesave

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.avatar.result.singleSave.AvatarGenerateSingleSaveArguments
import com.quasarix.ai.ui.home.avatar.result.singleSave.AvatarGenerateSingleSaveViewModel
import dagger.hilt.android.AndroidEntryPoint

/** One photo of a pack: save it, save it in 4K, share it, or save the whole pack. */
@AndroidEntryPoint
class SingleSaveDialog : DialogFragment() {

    /**
     * Scoped to this dialog, while homeViewModel is shared with the activity and supplies
     * isPremium.
     */
    private val viewModel: AvatarGenerateSingleSaveViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()
    private var onSaveAllRequested: () -> Unit = {}

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment starts. A grant retries the plain save, and a refusal does nothing.
     */
    private val storagePermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.onSaveToGalleryClicked()
    }

    fun setOnSaveAllRequested(listener: () -> Unit) {
        onSaveAllRequested = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_single_save, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = BundleCompat.getParcelable(
            requireArguments(), ARGUMENTS, AvatarGenerateSingleSaveArguments::class.java
        )!!
        viewModel.loadArguments(arguments, homeViewModel.isPremium)
        val photo = view.findViewById<ImageView>(R.id.photo)
        Glide.with(photo).load(arguments.image).into(photo)
        view.findViewById<View>(R.id.saveButton).setOnClickListener { viewModel.onSaveToGalleryClicked() }
        view.findViewById<View>(R.id.save4kButton).setOnClickListener { viewModel.onSave4kToGalleryClicked() }
        view.findViewById<View>(R.id.shareButton).setOnClickListener { viewModel.onShareToMoreClicked() }
        view.findViewById<View>(R.id.saveAllButton).setOnClickListener {
            onSaveAllRequested()
            dismiss()
        }

        viewModel.gallerySaved.observe(viewLifecycleOwner) { toast(R.string.avatar_saved) }
        viewModel.error.observe(viewLifecycleOwner) { toast(R.string.avatar_save_failed) }
        viewModel.permissionDenied.observe(viewLifecycleOwner) { toast(R.string.avatar_save_4k_locked) }
        // Only the plain save is retried on a grant, so a 4K save that hit this denial needs
        // another tap.
        viewModel.galleryPermissionDenied.observe(viewLifecycleOwner) {
            storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        viewModel.shareFile.observe(viewLifecycleOwner) { file ->
            val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".files", file)
            // The read grant lets the receiving app open the content URI; the type is JPEG
            // whatever the file holds.
            val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, null))
        }
    }

    override fun onStart() {
        super.onStart()
        // Set on every start and cleared only on destroy, so it stays true while the dialog is
        // stopped but not yet destroyed.
        isShowing = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
    }

    private fun toast(message: Int) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    companion object {
        private const val ARGUMENTS = "AvatarGenerateSingleSaveArguments"

        var isShowing = false
            private set

        fun newInstance(arguments: AvatarGenerateSingleSaveArguments) =
            SingleSaveDialog().apply { this.arguments = bundleOf(ARGUMENTS to arguments) }
    }
}
