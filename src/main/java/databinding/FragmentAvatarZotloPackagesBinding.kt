/*
 * Looks up the package screen's buttons and a private progress view once. setViewState fills the
 * small, medium and large buttons from the state's packages by position, and it allows continue
 * only when a package is selected.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import uistate.AvatarZotloPackagesState

/** Binding of layout fragment_avatar_zotlo_packages; the state shows the three packages (name and price), the chosen one selected. */
class FragmentAvatarZotloPackagesBinding private constructor(private val rootView: View) : ViewBinding {

    val continueButton: View = rootView.findViewById(R.id.continueButton)
    val termsButton: View = rootView.findViewById(R.id.termsButton)
    val smallPackageButton: TextView = rootView.findViewById(R.id.smallPackageButton)
    val mediumPackageButton: TextView = rootView.findViewById(R.id.mediumPackageButton)
    val largePackageButton: TextView = rootView.findViewById(R.id.largePackageButton)
    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val privacyButton: View = rootView.findViewById(R.id.privacyButton)
    private val progress: View = rootView.findViewById(R.id.progress)

    fun setViewState(state: AvatarZotloPackagesState?) {
        listOf(smallPackageButton, mediumPackageButton, largePackageButton).forEachIndexed { tab, button ->
            button.text = state?.packages?.getOrNull(tab)?.let { "${it.name} ${it.getFullPrice("US")}" }
            button.isSelected = state?.selectedTab == tab
        }
        // Continue needs a selected package and no form URL being created. After the null check,
        // the smart cast lets isCreatingFormUrl be read on a non-null state.
        continueButton.isEnabled = state?.selectedPackage != null && !state.isCreatingFormUrl
        progress.visibility = if (state?.isCreatingFormUrl == true) View.VISIBLE else View.GONE
    }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentAvatarZotloPackagesBinding(view)
    }
}
