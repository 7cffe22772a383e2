/*
 * Shows a like or unlike AlertDialog whose buttons call listeners set beforehand. The listeners
 * live only in fields, so a dialog recreated by the system starts with the empty defaults. A weak
 * static reference to the live instance backs canShow.
 */
package rating

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quasarix.ai.R
import java.lang.ref.WeakReference

/** Asks whether the user likes the picture. */
class RatingDialog : DialogFragment() {

    private var onPositive: () -> Unit = {}
    private var onNegative: () -> Unit = {}

    fun setOnPositiveListener(listener: () -> Unit) {
        onPositive = listener
    }

    fun setOnNegativeListener(listener: () -> Unit) {
        onNegative = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each new instance takes over the reference, so canShow reflects the newest dialog.
        current = WeakReference(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.result_rating_title)
        .setPositiveButton(R.string.result_like) { _, _ -> onPositive() }
        .setNegativeButton(R.string.result_unlike) { _, _ -> onNegative() }
        .create()

    override fun onDestroy() {
        super.onDestroy()
        // Only the instance that set current clears it, so if a newer dialog was created before an
        // older one is destroyed, canShow stays true.
        if (current?.get() === this) current = null
    }

    companion object {
        private var current: WeakReference<RatingDialog>? = null

        /** True while a rating dialog is open. */
        fun canShow() = current?.get() != null

        fun newInstance() = RatingDialog()
    }
}
