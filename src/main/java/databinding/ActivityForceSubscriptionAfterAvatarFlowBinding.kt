/*
 * Wraps the layout's root view without looking up any child, so bind cannot fail on a missing id,
 * and getRoot returns exactly the view that was passed in.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding

/** Binding of layout activity_force_subscription_after_avatar_flow. */
class ActivityForceSubscriptionAfterAvatarFlowBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = ActivityForceSubscriptionAfterAvatarFlowBinding(view)
    }
}
