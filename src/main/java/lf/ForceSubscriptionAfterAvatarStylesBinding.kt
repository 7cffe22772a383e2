/*
 * Finds the views of the style step. Setting state drives progress and btnNext from the status,
 * writes the count picked out of the maximum, and enables imgSkip once something is picked.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import jf.ResourceStatus
import pg.AvatarStylesState

/** Binding of layout fragment_force_subscription_after_avatar_styles; [state] shows the loading and error states and the count picked. */
class ForceSubscriptionAfterAvatarStylesBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerStyles: RecyclerView = rootView.findViewById(R.id.recyclerStyles)
    val imgBack: View = rootView.findViewById(R.id.imgBack)
    val btnNext: View = rootView.findViewById(R.id.btnNext)
    val imgSkip: View = rootView.findViewById(R.id.imgSkip)
    private val progress: View = rootView.findViewById(R.id.progress)
    private val selectedCountText: TextView = rootView.findViewById(R.id.selectedCountText)

    var state: AvatarStylesState? = null
        set(value) {
            field = value
            progress.visibility = if (value?.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
            // btnNext is visible only for ERROR. It is hidden for any other status and for a null
            // state.
            btnNext.visibility = if (value?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
            selectedCountText.text = value?.let {
                // The picked count and the maximum fill the string, for example 3 and 10. A null
                // state clears the text.
                rootView.context.getString(R.string.styles_selected_count, it.selectedCount, it.maxSelectable)
            }
            // A null state counts as 0 picked, so imgSkip stays disabled until at least one style
            // is selected.
            imgSkip.isEnabled = (value?.selectedCount ?: 0) > 0
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ForceSubscriptionAfterAvatarStylesBinding(view)
    }
}
