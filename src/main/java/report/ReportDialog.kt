/*
 * Shows a one-button AlertDialog with the report message and nothing to do on OK. Its companion
 * keeps a weak reference to the newest instance, set in onCreate and cleared in onDestroy only by
 * that same instance, and canShow reads it.
 */
package report

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.quasarix.ai.R
import java.lang.ref.WeakReference

/** Invites the user to tell about a wrong picture. */
class ReportDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = WeakReference(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.result_report_title)
        .setPositiveButton(R.string.result_report_ok, null)
        .create()

    override fun onDestroy() {
        super.onDestroy()
        if (current?.get() === this) current = null
    }

    companion object {
        private var current: WeakReference<ReportDialog>? = null

        /** True while a report dialog is open. */
        fun canShow() = current?.get() != null

        fun newInstance() = ReportDialog()
    }
}
