package qi

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.quasarix.ai.R

/** Asks whether to see the offer for the user's expired subscription; "see the offer" hands the dialog's position on. */
class ChoiceDialogFragment : DialogFragment() {

    private var onSelected: (Int) -> Unit = {}

    fun setOnSelectedListener(listener: (Int) -> Unit) {
        onSelected = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.choice_title)
            .setMessage(R.string.choice_message)
            .setPositiveButton(R.string.choice_positive) { _, _ ->
                // Removed before its answer navigates away, so the feed does not bring it back.
                dismissNow()
                onSelected(requireArguments().getInt(POSITION))
            }
            .setNegativeButton(R.string.choice_negative, null)
            .create()

    override fun show(manager: FragmentManager, tag: String?) {
        showing = true
        super.show(manager, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        showing = false
    }

    companion object {
        private const val POSITION = "position"
        private var showing = false

        fun isShowing() = showing

        fun newInstance(position: Int) = ChoiceDialogFragment().apply { arguments = bundleOf(POSITION to position) }
    }
}
