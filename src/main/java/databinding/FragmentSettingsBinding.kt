/*
 * Looks up the settings list, the restore and manage buttons, and private premium and product
 * views once. Assigning state updates the private views; the list and the buttons are left to the
 * caller.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import common.SettingsState

/** Binding of layout fragment_settings; [state] shows the offered product with its price and whether the user is premium. */
class FragmentSettingsBinding private constructor(private val rootView: View) : ViewBinding {

    val settingsList: RecyclerView = rootView.findViewById(R.id.settingsList)
    val restoreButton: View = rootView.findViewById(R.id.restoreButton)
    val manageButton: View = rootView.findViewById(R.id.manageButton)
    private val premiumLabel: View = rootView.findViewById(R.id.premiumLabel)
    private val productGroup: View = rootView.findViewById(R.id.productGroup)
    private val productTitle: TextView = rootView.findViewById(R.id.productTitle)
    private val productPrice: TextView = rootView.findViewById(R.id.productPrice)

    var state: SettingsState? = null
        set(value) {
            field = value
            // The premium label shows only when premium is true; a null state hides it.
            premiumLabel.visibility = if (value?.premium == true) View.VISIBLE else View.GONE
            // When there is no product, the group hides and the title and price are cleared with
            // it, so a later state without a product shows nothing stale.
            productGroup.visibility = if (value?.product != null) View.VISIBLE else View.GONE
            productTitle.text = value?.product?.title
            productPrice.text = value?.product?.price?.formatted
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSettingsBinding(view)
    }
}
