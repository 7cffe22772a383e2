/*
 * Finds the video player view for the second onboarding step. It also holds a VideoState that
 * nothing here displays.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.quasarix.ai.R
import dg.VideoState

/** Binding of layout avatar_flow_onboard_second_step. */
class AvatarFlowOnboardSecondStepBinding private constructor(private val rootView: View) : ViewBinding {

    val video: StyledPlayerView = rootView.findViewById(R.id.video)

    /**
     * Setting this only stores it. No view reads it here, and executePendingBindings returns at
     * once.
     */
    var state: VideoState? = null

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = AvatarFlowOnboardSecondStepBinding(view)
    }
}
