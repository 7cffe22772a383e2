/*
 * Looks up only the continue button, once, when bind wraps the root view; everything else in the
 * layout has to be reached through getRoot.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R

/** Binding of layout optional_subscription_before_avatar_notified. */
class FragmentBinding private constructor(private val rootView: View) : ViewBinding {

    val btContinueNotified: View = rootView.findViewById(R.id.btContinueNotified)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentBinding(view)
    }
}
