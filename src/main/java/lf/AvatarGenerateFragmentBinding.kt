/*
 * Finds the start and close buttons and the preview player on the generate screen. It stores an
 * AvatarGenerateState without drawing anything from it.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.quasarix.ai.R
import gh.AvatarGenerateState

/** Binding of layout avatar_generate_fragment. */
class AvatarGenerateFragmentBinding private constructor(private val rootView: View) : ViewBinding {

    val btnStart: View = rootView.findViewById(R.id.btnStart)
    val btnClose: View = rootView.findViewById(R.id.btnClose)
    val pvPreviewVideo: StyledPlayerView = rootView.findViewById(R.id.pvPreviewVideo)

    /**
     * The value is only stored, and no view changes when it is set. executePendingBindings
     * likewise does nothing.
     */
    var state: AvatarGenerateState? = null

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = AvatarGenerateFragmentBinding(view)
    }
}
