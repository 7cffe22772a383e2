/*
 * A one-button AlertDialog. Creating it records in preferences that the rate-us hint was shown,
 * and a static flag tracks whether an instance is alive.
 */
package hint

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quasarix.ai.R
import of.PreferencesRepository

/** The rate-us hint, shown once. */
class HintDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This is recorded when the dialog is built, before the user sees it, and again whenever
        // it is rebuilt.
        PreferencesRepository(requireActivity().application).markRateUsShown()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.avatar_hint_title)
            .setMessage(R.string.avatar_hint_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        // The flag is true from onStart until onDestroy.
        isShowing = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
    }

    companion object {
        /**
         * Shared by all instances; only this class sets it.
         */
        var isShowing = false
            private set

        fun newInstance() = HintDialog()
    }
}
