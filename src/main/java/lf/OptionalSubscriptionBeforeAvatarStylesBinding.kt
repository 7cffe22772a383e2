/*
 * Wraps the style-picking step's list and buttons. bind finds them once, and each state assignment
 * refreshes the progress view, the buttons and the picked-count text directly, with nothing left
 * pending.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import jf.ResourceStatus
import pg.AvatarStylesState

/** Binding of layout optional_subscription_before_avatar_styles; [state] shows the loading and error states and the count picked. */
class OptionalSubscriptionBeforeAvatarStylesBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val backButton: View = rootView.findViewById(R.id.backButton)
    val submitButton: View = rootView.findViewById(R.id.submitButton)
    val skipButton: View = rootView.findViewById(R.id.skipButton)
    private val progress: View = rootView.findViewById(R.id.progress)
    private val selectedCountText: TextView = rootView.findViewById(R.id.selectedCountText)

    var state: AvatarStylesState? = null
        set(value) {
            field = value
            // Progress shows only while loading; a null state hides it.
            progress.visibility = if (value?.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
            submitButton.visibility = if (value?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
            // With selectedCount 3 and maxSelectable 10, both numbers go into
            // styles_selected_count. A null state sets the text to null, which a TextView shows as
            // empty.
            selectedCountText.text = value?.let {
                rootView.context.getString(R.string.styles_selected_count, it.selectedCount, it.maxSelectable)
            }
            skipButton.isEnabled = (value?.selectedCount ?: 0) > 0
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = OptionalSubscriptionBeforeAvatarStylesBinding(view)
    }
}
