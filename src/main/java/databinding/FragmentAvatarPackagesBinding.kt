/*
 * Looks up three product buttons, skip, subscribe, restore and a private progress view once.
 * setState is the only place these views are updated, and it fills each product button from the
 * state's product list by position.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import packages.AvatarPackagesState

/** Binding of layout fragment_avatar_packages; the state shows one button per pack (title and price), the chosen one selected. */
class FragmentAvatarPackagesBinding private constructor(private val rootView: View) : ViewBinding {

    val packageButton: TextView = rootView.findViewById(R.id.packageButton)
    val cancelButton: TextView = rootView.findViewById(R.id.cancelButton)
    val confirmButton: TextView = rootView.findViewById(R.id.confirmButton)
    val skipButton: View = rootView.findViewById(R.id.skipButton)
    val subscribeButton: View = rootView.findViewById(R.id.subscribeButton)
    val restoreButton: View = rootView.findViewById(R.id.restoreButton)
    private val progress: View = rootView.findViewById(R.id.progress)

    fun setState(state: AvatarPackagesState?) {
        // Button i shows products[i], and the tab uses the same index. For example, with two
        // products the third button is hidden and its text cleared, and tab 1 selects the middle
        // button.
        listOf(packageButton, cancelButton, confirmButton).forEachIndexed { tab, button ->
            val product = state?.products?.getOrNull(tab)
            button.visibility = if (product == null) View.GONE else View.VISIBLE
            button.text = product?.let { "${it.title} ${it.price.formatted}" }
            button.isSelected = state?.tab == tab
        }
        // While loading, skip is disabled and the progress shows. A null state counts as not
        // loading.
        skipButton.isEnabled = state?.isLoading != true
        progress.visibility = if (state?.isLoading == true) View.VISIBLE else View.GONE
    }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentAvatarPackagesBinding(view)
    }
}
