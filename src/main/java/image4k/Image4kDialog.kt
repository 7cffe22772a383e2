package image4k

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quasarix.ai.R

/** Asks how to save the whole pack: as it is, or in 4K where the photos have it. */
class Image4kDialog : DialogFragment() {

    private var onLoadSaveAllUrls: () -> Unit = {}
    private var onSaveAll: () -> Unit = {}
    private var onSaveAllCancelled: () -> Unit = {}

    fun setOnLoadSaveAllUrls(listener: () -> Unit) {
        onLoadSaveAllUrls = listener
    }

    fun setOnSaveAll(listener: () -> Unit) {
        onSaveAll = listener
    }

    fun setOnSaveAllCancelled(listener: () -> Unit) {
        onSaveAllCancelled = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.avatar_save_all_message)
            .setPositiveButton(R.string.avatar_save_all) { _, _ -> onSaveAll() }
            .setNegativeButton(R.string.avatar_cancel) { _, _ -> onSaveAllCancelled() }
            .apply { if (image4k) setNeutralButton(R.string.avatar_save_all_4k) { _, _ -> onLoadSaveAllUrls() } }
            .create()

    override fun onStart() {
        super.onStart()
        isShowing = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
    }

    companion object {
        var isShowing = false
            private set

        private var image4k = false

        fun setImage4k(hasImage4k: Boolean) {
            image4k = hasImage4k
        }

        fun newInstance() = Image4kDialog()
    }
}
