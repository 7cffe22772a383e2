/*
 * Inflates a share layout, previews the argument's photoUri with Glide and wires four buttons,
 * each of which runs its listener and then dismisses. The listeners are plain fields that the
 * caller sets after newInstance, so a dialog restored by the system gets the empty defaults. A
 * weak companion reference to the newest instance backs canShow.
 */
package sharing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.result.share.ShareBottomSheetDialogArguments
import java.lang.ref.WeakReference

/** The share sheet of a picture: share its link, download it, save it, or share the image. */
class ShareDialog : DialogFragment() {

    private var onShareLink: () -> Unit = {}
    private var onDownload: () -> Unit = {}
    private var onSave: () -> Unit = {}
    private var onShareImage: () -> Unit = {}

    fun setOnShareLinkListener(listener: () -> Unit) {
        onShareLink = listener
    }

    fun setOnDownloadListener(listener: () -> Unit) {
        onDownload = listener
    }

    fun setOnSaveListener(listener: () -> Unit) {
        onSave = listener
    }

    fun setOnShareImageListener(listener: () -> Unit) {
        onShareImage = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = WeakReference(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a dialog created without newInstance's arguments crash here instead of
        // showing an empty preview.
        val arguments = BundleCompat.getParcelable(requireArguments(), ARGUMENTS, ShareBottomSheetDialogArguments::class.java)!!
        val preview = view.findViewById<ImageView>(R.id.sharePreview)
        Glide.with(preview).load(arguments.photoUri).into(preview)
        // Pairs each button id with its listener so all four buttons share one click handler.
        listOf(
            R.id.shareLinkButton to { onShareLink() },
            R.id.downloadButton to { onDownload() },
            R.id.saveButton to { onSave() },
            R.id.shareImageButton to { onShareImage() }
        ).forEach { (id, action) ->
            view.findViewById<View>(id).setOnClickListener {
                // The action runs first, while the dialog is still attached, and the dismiss
                // follows on every button.
                action()
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only by the instance that set it, so destroying an older sheet does not clear a
        // newer one.
        if (current?.get() === this) current = null
    }

    companion object {
        private const val ARGUMENTS = "ShareBottomSheetDialogArguments"
        private var current: WeakReference<ShareDialog>? = null

        /** True while a share sheet is open. */
        fun canShow() = current?.get() != null

        fun newInstance(arguments: ShareBottomSheetDialogArguments) =
            ShareDialog().apply { this.arguments = bundleOf(ARGUMENTS to arguments) }
    }
}
