/*
 * Looks up the video view and the get started button once, when bind wraps the root. This binding
 * holds no state, so playing the video and handling the tap are left to the caller.
 */
package databinding

import android.view.View
import android.widget.VideoView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R

/** Binding of layout fragment_on_boarding_get_started. */
class FragmentOnBoardingGetStartedBinding private constructor(private val rootView: View) : ViewBinding {

    val videoView: VideoView = rootView.findViewById(R.id.videoView)
    val getStartedButton: View = rootView.findViewById(R.id.getStartedButton)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentOnBoardingGetStartedBinding(view)
    }
}
