/*
 * Asks whether to save every picture as it is or, when the companion flag allows it, in 4K. Each
 * button posts a choice to the fragment's saving-options view model. The observer set up in
 * onCreate turns that choice into one of two caller-supplied callbacks, and Cancel calls a third
 * callback directly. The companion holds state shared by all instances: the 4K flag, which must be
 * set before the dialog is built, and isShowing, which is true from onStart until onDestroy.
 */
package image4k

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.avatar.result.savingOptions.AvatarSavingOptionsViewModel
import dagger.hilt.android.AndroidEntryPoint

/** Asks how to save the whole pack: as it is, or in 4K where the photos have it; the choice goes through [AvatarSavingOptionsViewModel]. */
@AndroidEntryPoint
class Image4kDialog : DialogFragment() {

    /**
     * Each listener defaults to a no-op, so a button whose setter was never called does nothing
     * beyond closing the dialog.
     */
    private var onLoadSaveAllUrls: () -> Unit = {}
    private var onSaveAll: () -> Unit = {}
    private var onSaveAllCancelled: () -> Unit = {}

    private val savingOptions by viewModels<AvatarSavingOptionsViewModel>()

    fun setOnLoadSaveAllUrls(listener: () -> Unit) {
        onLoadSaveAllUrls = listener
    }

    fun setOnSaveAll(listener: () -> Unit) {
        onSaveAll = listener
    }

    fun setOnSaveAllCancelled(listener: () -> Unit) {
        onSaveAllCancelled = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A posted true runs onLoadSaveAllUrls and a posted false runs onSaveAll. The button
        // handlers never call these two directly.
        savingOptions.savingOption.observe(this) { if (it.image4k) onLoadSaveAllUrls() else onSaveAll() }
    }

    /**
     * The neutral 4K button is added only if setImage4k(true) ran before this dialog was created.
     * Changing the flag later does not alter a dialog that is already built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.avatar_save_all_message)
            .setPositiveButton(R.string.avatar_save_all) { _, _ -> savingOptions.postSavingOption(false) }
            .setNegativeButton(R.string.avatar_cancel) { _, _ -> onSaveAllCancelled() }
            .apply { if (image4k) setNeutralButton(R.string.avatar_save_all_4k) { _, _ -> savingOptions.postSavingOption(true) } }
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
        /**
         * This is shared by every instance, so callers can read it to see whether one of these
         * dialogs is currently between onStart and onDestroy.
         */
        var isShowing = false
            private set

        private var image4k = false

        fun setImage4k(hasImage4k: Boolean) {
            image4k = hasImage4k
        }

        fun newInstance() = Image4kDialog()
    }
}
