/*
 * Finds the close, plan, restore and privacy buttons of the subscription screen. Setting products
 * passes the monthly and yearly products to showPlan on their buttons.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cj.SubscriptionProducts
import com.quasarix.ai.R

/** Binding of layout fragment_subscription_third; [products] puts each plan's title and price on its button. */
class FragmentSubscriptionThirdBinding private constructor(private val rootView: View) : ViewBinding {

    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val monthlyButton: TextView = rootView.findViewById(R.id.monthlyButton)
    val yearlyButton: TextView = rootView.findViewById(R.id.yearlyButton)
    val restoreButton: View = rootView.findViewById(R.id.restoreButton)
    val privacyButton: View = rootView.findViewById(R.id.privacyButton)

    var products: SubscriptionProducts? = null
        set(value) {
            field = value
            // A null value passes null to showPlan for both buttons.
            monthlyButton.showPlan(value?.monthlyProduct())
            yearlyButton.showPlan(value?.yearlyProduct())
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSubscriptionThirdBinding(view)
    }
}
