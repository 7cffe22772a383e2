/*
 * Saves the companion's list of image strings through AvatarSavingCounterViewModel and shows a
 * saved-of-total message that follows the view model's counter. setImages must be called before
 * the dialog is created, because both starting the save and the first "0 of N" message read it.
 * When the view model signals the end, the caller's listener runs and then the dialog dismisses
 * itself.
 */
package imagepicker

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.avatar.result.savingCounter.AvatarSavingCounterViewModel
import dagger.hilt.android.AndroidEntryPoint

/** Saves the given pictures to the gallery, counting them as they are saved. */
@AndroidEntryPoint
class SavingCounterDialog : DialogFragment() {

    private val viewModel: AvatarSavingCounterViewModel by viewModels()
    private var onSaveAllRequested: () -> Unit = {}

    fun setOnSaveAllRequested(listener: () -> Unit) {
        onSaveAllRequested = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Saving starts only on first creation. After a recreation, the view model is kept across
        // configuration changes, so it is not started a second time.
        if (savedInstanceState == null) viewModel.startSaving(images)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.avatar_save_all)
            .setMessage(getString(R.string.avatar_saving_counter, 0, images.size))
            .create()
        // Each counter value rewrites the message. For example, saved 3 with total 10 fills the
        // string's two arguments with 3 and 10.
        viewModel.counter.observe(this) { dialog.setMessage(getString(R.string.avatar_saving_counter, it.saved, it.total)) }
        viewModel.savingFinished.observe(this, Observer<Any?> {
            // The listener runs before dismiss, while the fragment is still attached.
            onSaveAllRequested()
            dismiss()
        })
        return dialog
    }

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

        private var images: List<String> = emptyList()

        fun setImages(urls: List<String>) {
            images = urls
        }

        fun newInstance() = SavingCounterDialog()
    }
}
