/*
 * Finds the onboarding player view once, when bind is called on the given root. bind is the only
 * way to create this binding.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.quasarix.ai.R

/** Binding of layout avatar_flow_onboard_first_step. */
class AvatarFlowOnboardFirstStepBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * This throws if the layout lacks the id, because the property is non-null.
     */
    val czPlayer: StyledPlayerView = rootView.findViewById(R.id.czPlayer)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = AvatarFlowOnboardFirstStepBinding(view)
    }
}
