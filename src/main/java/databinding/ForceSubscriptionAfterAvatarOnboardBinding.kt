/*
 * Looks up the pager, the continue button and the links text once. state is a plain field:
 * assigning it stores the value for callers to read but changes no view, and
 * executePendingBindings does nothing.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.quasarix.ai.R
import wg.OnboardState

/** Binding of layout force_subscription_after_avatar_onboard. */
class ForceSubscriptionAfterAvatarOnboardBinding private constructor(private val rootView: View) : ViewBinding {

    val viewPager: ViewPager = rootView.findViewById(R.id.viewPager)
    val continueButton: View = rootView.findViewById(R.id.continueButton)
    val linksText: TextView = rootView.findViewById(R.id.linksText)

    var state: OnboardState? = null

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ForceSubscriptionAfterAvatarOnboardBinding(view)
    }
}
