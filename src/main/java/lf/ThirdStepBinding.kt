/*
 * Wraps the video step's player view. state is only stored: assigning it touches no view, so
 * playback on playerView must be set up by the caller.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.quasarix.ai.R
import dg.VideoState

/** Binding of layout third_step. */
class ThirdStepBinding private constructor(private val rootView: View) : ViewBinding {

    val playerView: StyledPlayerView = rootView.findViewById(R.id.playerView)

    var state: VideoState? = null

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ThirdStepBinding(view)
    }
}
