/*
 * Wraps the onboarding step's pager, next button and terms text. state is a plain property:
 * assigning it stores the value and updates no view, so callers must drive the pager and text
 * themselves.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.quasarix.ai.R
import wg.OnboardState

/** Binding of layout optional_subscription_before_avatar_onboard. */
class OptionalSubscriptionBeforeAvatarOnboardBinding private constructor(private val rootView: View) : ViewBinding {

    val viewPager: ViewPager = rootView.findViewById(R.id.viewPager)
    val nextButton: View = rootView.findViewById(R.id.nextButton)
    val termsText: TextView = rootView.findViewById(R.id.termsText)

    var state: OnboardState? = null

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = OptionalSubscriptionBeforeAvatarOnboardBinding(view)
    }
}
