/*
 * Reads a PackReSelection from its arguments and shows an OK-only message naming its available
 * styles. A static isShowing flag goes up in onStart and down in onDestroy.
 */
package regenerate

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.quasarix.ai.R
import reselection.PackReSelection

/** Shows the styles a completed pack can be generated with next. */
class AvatarRegenerateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val data = BundleCompat.getParcelable(requireArguments(), ARGUMENTS, PackReSelection::class.java)
        // joinToString separates with ", " by default: styles "A" and "B" give "A, B". Missing
        // data or a null list gives an empty string.
        val styles = data?.styleIds.orEmpty().joinToString { it.style }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.avatar_regenerate)
            .setMessage(getString(R.string.avatar_regenerate_message, styles))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        isShowing = true
    }

    /**
     * The flag is shared by all instances, so destroying any one of them clears it.
     */
    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
    }

    companion object {
        private const val ARGUMENTS = "AvatarRegenerateData"

        var isShowing = false
            private set

        fun newInstance(data: PackReSelection) =
            AvatarRegenerateDialog().apply { arguments = bundleOf(ARGUMENTS to data) }
    }
}
