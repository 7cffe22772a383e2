/*
 * Finds only the continue button of the completion screen, which the caller wires. The layout must
 * contain it, or bind throws.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R

/** Binding of layout fragment_force_subscription_after_avatar_completed. */
class FragmentForceSubscriptionAfterAvatarCompletedBinding private constructor(private val rootView: View) : ViewBinding {

    val continueButton: View = rootView.findViewById(R.id.continueButton)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentForceSubscriptionAfterAvatarCompletedBinding(view)
    }
}
