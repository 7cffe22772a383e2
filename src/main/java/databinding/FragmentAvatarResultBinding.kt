/*
 * Looks up the result screen's buttons, its two lists and its private progress and title views
 * once. setState rewrites every state-driven view on each call, so the caller can pass any state
 * without tracking the previous one.
 */
package databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import avatarresult.AvatarResultState
import com.quasarix.ai.R
import jf.ResourceStatus

/** Binding of layout fragment_avatar_result; the state shows loading, error, the generation's progress and the photos. */
class FragmentAvatarResultBinding private constructor(private val rootView: View) : ViewBinding {

    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val retryButton: View = rootView.findViewById(R.id.retryButton)
    val saveAllButton: View = rootView.findViewById(R.id.saveAllButton)
    val regenerateButton: View = rootView.findViewById(R.id.regenerateButton)
    val resultRecyclerView: RecyclerView = rootView.findViewById(R.id.resultRecyclerView)
    val regenerateStyleRecyclerView: RecyclerView = rootView.findViewById(R.id.regenerateStyleRecyclerView)
    private val progress: View = rootView.findViewById(R.id.progress)
    private val generationProgress: ProgressBar = rootView.findViewById(R.id.generationProgress)
    private val titleText: TextView = rootView.findViewById(R.id.titleText)

    fun setState(state: AvatarResultState?) {
        // packIndex is zero-based but shown one-based: index 0, or a null state, puts 1 into the
        // title string.
        titleText.text = rootView.context.getString(R.string.avatar_result_title, (state?.packIndex ?: 0) + 1)
        // Loading and error each control their own view, so a status that is neither hides both.
        progress.visibility = if (state?.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
        retryButton.visibility = if (state?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
        generationProgress.visibility = if (state?.isGenerating == true) View.VISIBLE else View.GONE
        // A null progress resets the bar to 0, and ProgressBar itself clamps any value to its
        // range.
        generationProgress.progress = state?.progress ?: 0
        // Save all and regenerate appear only once the task state reports completed; a missing
        // task state hides both.
        val completed = state?.taskState?.isCompleted == true
        saveAllButton.visibility = if (completed) View.VISIBLE else View.GONE
        regenerateButton.visibility = if (completed) View.VISIBLE else View.GONE
    }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentAvatarResultBinding(view)
    }
}
