/*
 * Finds the views of the styles screen. Setting state shows progress, offers retry after an error,
 * writes the count picked out of the maximum, and enables Save only when something is picked and
 * no save is running.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import jf.ResourceStatus
import pg.AvatarStylesState

/** Binding of layout fragment_avatar_styles; [state] shows loading, the retry after an error and the count picked of the maximum. */
class FragmentAvatarStylesBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val backButton: View = rootView.findViewById(R.id.backButton)
    val retryButton: View = rootView.findViewById(R.id.retryButton)
    val saveButton: View = rootView.findViewById(R.id.saveButton)
    private val progress: View = rootView.findViewById(R.id.progress)
    private val selectedCountText: TextView = rootView.findViewById(R.id.selectedCountText)

    var state: AvatarStylesState? = null
        set(value) {
            field = value
            // Progress shows for a LOADING status or for the state's own isLoading flag. For
            // example, SUCCESS with isLoading true still shows it.
            val loading = value?.status == ResourceStatus.LOADING || value?.isLoading == true
            progress.visibility = if (loading) View.VISIBLE else View.GONE
            retryButton.visibility = if (value?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
            selectedCountText.text = value?.let {
                rootView.context.getString(R.string.styles_selected_count, it.selectedCount, it.maxSelectable)
            }
            // Save needs at least one pick and isLoading not true. Status is not consulted, so
            // ERROR with picks keeps Save enabled.
            saveButton.isEnabled = (value?.selectedCount ?: 0) > 0 && value?.isLoading != true
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentAvatarStylesBinding(view)
    }
}
