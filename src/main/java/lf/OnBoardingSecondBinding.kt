/*
 * Wraps the prompt-picking onboarding view. Each state assignment maps its status onto the
 * progress and retry views and its selected prompt onto the continue button.
 */
package lf

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import ij.PromptsState
import jf.ResourceStatus

/** Binding of layout on_boarding_second; [state] shows the loading, error and picked states. */
class OnBoardingSecondBinding private constructor(private val rootView: View) : ViewBinding {

    val promptsRecycler: RecyclerView = rootView.findViewById(R.id.promptsRecycler)
    val continueButton: View = rootView.findViewById(R.id.continueButton)
    val retryButton: View = rootView.findViewById(R.id.retryButton)
    private val progress: View = rootView.findViewById(R.id.progress)

    var state: PromptsState? = null
        set(value) {
            field = value
            // Progress shows only for LOADING and retry only for ERROR, so a null state hides
            // both.
            progress.visibility = if (value?.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
            retryButton.visibility = if (value?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
            // Continue stays disabled until a prompt is picked.
            continueButton.isEnabled = value?.selectedPrompt != null
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = OnBoardingSecondBinding(view)
    }
}
