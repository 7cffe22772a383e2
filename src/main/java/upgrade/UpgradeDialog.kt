/*
 * A two-button dialog whose positive button asks the activity-scoped HomeViewModel to open the
 * paywall. Each instance records itself in a weak static reference when created and clears it when
 * destroyed, and canShow reads that reference.
 */
package upgrade

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import java.lang.ref.WeakReference

/** Offers the paywall to a free user. */
class UpgradeDialog : DialogFragment() {

    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = WeakReference(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.result_upgrade_title)
        .setPositiveButton(R.string.result_upgrade) { _, _ -> homeViewModel.openPaywall() }
        .setNegativeButton(R.string.result_dismiss, null)
        .create()

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference only if it still names this dialog, so destroying an older instance
        // leaves a newer one recorded.
        if (current?.get() === this) current = null
    }

    companion object {
        private var current: WeakReference<UpgradeDialog>? = null

        /** True while an upgrade dialog is open. */
        fun canShow() = current?.get() != null

        fun newInstance() = UpgradeDialog()
    }
}
