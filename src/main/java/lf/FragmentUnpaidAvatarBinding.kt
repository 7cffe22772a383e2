/*
 * Wraps an inflated unpaid-avatar view. bind looks up the recycler, the buttons, the title and the
 * progress view once. Each assignment to state then pushes the pack size, the close button's
 * visibility and the progress straight onto those views. A null state shows size 0, hides the
 * close button and the progress, and enables the buy button.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import wh.UiState

/** Binding of layout fragment_unpaid_avatar; the state shows the pack size, the close button after its delay and the progress. */
class FragmentUnpaidAvatarBinding private constructor(private val rootView: View) : ViewBinding {

    val avatarRecycler: RecyclerView = rootView.findViewById(R.id.avatarRecycler)
    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val buyButton: View = rootView.findViewById(R.id.buyButton)
    private val titleText: TextView = rootView.findViewById(R.id.titleText)
    private val progress: View = rootView.findViewById(R.id.progress)

    var state: UiState? = null
        set(value) {
            field = value
            titleText.text = rootView.context.getString(R.string.avatar_pack_title, value?.quantity ?: 0)
            closeButton.visibility = if (value?.isCloseButtonVisible == true) View.VISIBLE else View.INVISIBLE
            // Buy stays enabled unless a purchase is in progress, so it is disabled exactly while
            // the progress view is shown.
            buyButton.isEnabled = value?.isInProgress != true
            progress.visibility = if (value?.isInProgress == true) View.VISIBLE else View.GONE
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentUnpaidAvatarBinding(view)
    }
}
