/*
 * Looks up the three gender buttons plus home and confirm once. setState changes only the
 * selection of the gender buttons; click handling and confirming are left to the caller.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import common.GenderState
import fh.Gender

/** Binding of layout avatar_select_gender; the state marks the picked gender. */
class AvatarSelectGenderBinding private constructor(private val rootView: View) : ViewBinding {

    val maleButton: View = rootView.findViewById(R.id.maleButton)
    val femaleButton: View = rootView.findViewById(R.id.femaleButton)
    val otherButton: View = rootView.findViewById(R.id.otherButton)
    val homeButton: View = rootView.findViewById(R.id.homeButton)
    val confirmButton: View = rootView.findViewById(R.id.confirmButton)

    /**
     * Each button is compared against the state on its own, so a null state or null gender clears
     * all three, and at most one button is ever selected.
     */
    fun setState(state: GenderState?) {
        maleButton.isSelected = state?.gender == Gender.MALE
        femaleButton.isSelected = state?.gender == Gender.FEMALE
        otherButton.isSelected = state?.gender == Gender.OTHER
    }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = AvatarSelectGenderBinding(view)
    }
}
