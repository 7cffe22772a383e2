/*
 * Binds the root view of the optional_subscription_before_avatar_flow layout; it exposes no child
 * views and has no state.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding

/** Binding of layout optional_subscription_before_avatar_flow. */
class OptionalSubscriptionBeforeAvatarFlowBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = OptionalSubscriptionBeforeAvatarFlowBinding(view)
    }
}
