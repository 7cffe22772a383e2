/*
 * Finds only the notify button on this screen. The layout must contain it, or bind throws.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R

/** Binding of layout force_subscription_after_avatar_notified. */
class ForceSubscriptionAfterAvatarNotifiedBinding private constructor(private val rootView: View) : ViewBinding {

    val notifyButton: View = rootView.findViewById(R.id.notifyButton)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = ForceSubscriptionAfterAvatarNotifiedBinding(view)
    }
}
