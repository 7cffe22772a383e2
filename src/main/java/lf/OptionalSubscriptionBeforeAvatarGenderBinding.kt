/*
 * Wraps the gender step. The five buttons are exposed for click handling by callers, and each
 * state assignment selects the button that matches the state's gender and clears the other two.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import fh.Gender
import kg.GenderUiState

/** Binding of layout optional_subscription_before_avatar_gender; [state] marks the picked gender. */
class OptionalSubscriptionBeforeAvatarGenderBinding private constructor(private val rootView: View) : ViewBinding {

    val maleButton: View = rootView.findViewById(R.id.maleButton)
    val femaleButton: View = rootView.findViewById(R.id.femaleButton)
    val otherButton: View = rootView.findViewById(R.id.otherButton)
    val nextButton: View = rootView.findViewById(R.id.nextButton)
    val skipButton: View = rootView.findViewById(R.id.skipButton)

    var state: GenderUiState? = null
        set(value) {
            field = value
            // At most one of the three buttons is selected, and a null state or null gender leaves
            // all three unselected.
            maleButton.isSelected = value?.gender == Gender.MALE
            femaleButton.isSelected = value?.gender == Gender.FEMALE
            otherButton.isSelected = value?.gender == Gender.OTHER
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = OptionalSubscriptionBeforeAvatarGenderBinding(view)
    }
}
