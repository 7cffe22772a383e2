/*
 * Finds the views of the home feed. Setting uiState toggles progress and retry from the load
 * status and shows the premium button unless the user is premium. It also writes one info line
 * about the user's avatar packs. The cards and buttons are exposed for the caller to wire.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import jf.ResourceStatus
import state.UserState

/** Binding of layout feature_feed; [uiState] shows the user's avatar packs, the loading and error states and the premium button. */
class FeatureFeedBinding private constructor(private val rootView: View) : ViewBinding {

    val createAvatarCard: View = rootView.findViewById(R.id.createAvatarCard)
    val createImageCard: View = rootView.findViewById(R.id.createImageCard)
    val retryButton: View = rootView.findViewById(R.id.retryButton)
    val premiumButton: View = rootView.findViewById(R.id.premiumButton)
    val refreshButton: View = rootView.findViewById(R.id.refreshButton)
    val settingsButton: View = rootView.findViewById(R.id.settingsButton)
    val avatarInfoText: TextView = rootView.findViewById(R.id.avatarInfoText)
    private val progress: View = rootView.findViewById(R.id.progress)

    var uiState: UserState? = null
        set(value) {
            field = value
            progress.visibility = if (value?.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
            retryButton.visibility = if (value?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
            // The button is shown for a null state or a non-premium user, so it is visible before
            // any user state arrives.
            premiumButton.visibility = if (value?.premium == true) View.GONE else View.VISIBLE
            // The order matters: the text is blank unless the load succeeded, and a task in
            // progress takes priority over the pack count. For example, SUCCESS with no task and
            // count 3 shows the packs string filled with 3.
            avatarInfoText.text = when {
                value == null || value.status != ResourceStatus.SUCCESS -> ""
                value.taskInProgress -> rootView.context.getString(R.string.feed_avatar_in_progress)
                else -> rootView.context.getString(R.string.feed_avatar_packs, value.count)
            }
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FeatureFeedBinding(view)
    }
}
