/*
 * Looks up the category list, continue, retry and a private progress view once. Assigning uiState
 * updates the progress, retry and continue from that state.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import jf.ResourceStatus
import kj.UiState

/** Binding of layout on_boarding_third; [uiState] shows the loading, error and picked states. */
class OnBoardingThirdBinding private constructor(private val rootView: View) : ViewBinding {

    val rvCategories: RecyclerView = rootView.findViewById(R.id.rvCategories)
    val btnContinue: View = rootView.findViewById(R.id.btnContinue)
    val btnRetry: View = rootView.findViewById(R.id.btnRetry)
    private val progress: View = rootView.findViewById(R.id.progress)

    var uiState: UiState? = null
        set(value) {
            field = value
            progress.visibility = if (value?.isLoading == true) View.VISIBLE else View.GONE
            // Retry shows only for the ERROR status, independently of the progress view.
            btnRetry.visibility = if (value?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
            // Continue is enabled only when a category is picked and nothing is loading, and a
            // null state leaves it disabled. After the null check, the smart cast lets isLoading
            // be read directly on value.
            btnContinue.isEnabled = value?.selectedCategoryId != null && !value.isLoading
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = OnBoardingThirdBinding(view)
    }
}
