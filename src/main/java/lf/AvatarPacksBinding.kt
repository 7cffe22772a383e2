/*
 * Finds the views of the avatar packs screen. Assigning state redraws at once: it toggles the
 * progress, retry and empty views and the swipe-refresh spinner from the status and flags. The
 * recycler and the buttons are left to the caller. A null state hides all three views and stops
 * the spinner.
 */
package lf

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import jf.ResourceStatus
import kh.AvatarPackState

/** Binding of layout fragment_avatar_packs; [state] shows the loading, error, empty and refreshing states. */
class AvatarPacksBinding private constructor(private val rootView: View) : ViewBinding {

    val packsRecycler: RecyclerView = rootView.findViewById(R.id.packsRecycler)
    val goBackButton: View = rootView.findViewById(R.id.goBackButton)
    val refreshSrlButton: View = rootView.findViewById(R.id.refreshSrlButton)
    val retryButton: View = rootView.findViewById(R.id.retryButton)
    val packsSrl: SwipeRefreshLayout = rootView.findViewById(R.id.packsSrl)
    private val progress: View = rootView.findViewById(R.id.progress)
    private val emptyText: View = rootView.findViewById(R.id.emptyText)

    var state: AvatarPackState? = null
        set(value) {
            field = value
            // Each of these views depends on a different status, so at most one of progress, retry
            // and empty text is visible at a time.
            progress.visibility = if (value?.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
            retryButton.visibility = if (value?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
            // The empty text needs a finished load with no packs. For example, SUCCESS with 0
            // packs shows it, while LOADING with 0 packs shows only progress.
            emptyText.visibility =
                if (value?.status == ResourceStatus.SUCCESS && value.packs.isEmpty()) View.VISIBLE else View.GONE
            // The spinner follows isRefreshing alone, whatever the status is.
            packsSrl.isRefreshing = value?.isRefreshing == true
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = AvatarPacksBinding(view)
    }
}
