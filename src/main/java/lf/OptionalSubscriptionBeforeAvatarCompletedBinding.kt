/*
 * Wraps the completed step of the avatar flow and exposes only its continue button. bind throws if
 * that id is missing from the view, since the field is non-null.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R

/** Binding of layout optional_subscription_before_avatar_completed. */
class OptionalSubscriptionBeforeAvatarCompletedBinding private constructor(private val rootView: View) : ViewBinding {

    val btnContinue: View = rootView.findViewById(R.id.btnContinue)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = OptionalSubscriptionBeforeAvatarCompletedBinding(view)
    }
}
