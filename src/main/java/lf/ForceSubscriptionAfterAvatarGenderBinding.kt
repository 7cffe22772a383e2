/*
 * Finds the three gender cards and the continue and back views of the gender step. Setting state
 * marks the card that matches the picked gender as selected and unmarks the other two.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import fh.Gender
import kg.GenderUiState

/** Binding of layout force_subscription_after_avatar_gender; [state] marks the picked gender. */
class ForceSubscriptionAfterAvatarGenderBinding private constructor(private val rootView: View) : ViewBinding {

    val maleCard: View = rootView.findViewById(R.id.maleCard)
    val femaleCard: View = rootView.findViewById(R.id.femaleCard)
    val otherCard: View = rootView.findViewById(R.id.otherCard)
    val continueBtn: View = rootView.findViewById(R.id.continueBtn)
    val ivBack: View = rootView.findViewById(R.id.ivBack)

    var state: GenderUiState? = null
        set(value) {
            field = value
            // At most one card is selected, and a null state or gender clears all three. For
            // example, FEMALE selects only femaleCard.
            maleCard.isSelected = value?.gender == Gender.MALE
            femaleCard.isSelected = value?.gender == Gender.FEMALE
            otherCard.isSelected = value?.gender == Gender.OTHER
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ForceSubscriptionAfterAvatarGenderBinding(view)
    }
}
