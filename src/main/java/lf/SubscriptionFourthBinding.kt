/*
 * Wraps the fourth paywall variant. Its state sits behind explicit getState and setState rather
 * than a property, and setState fills the monthly and yearly buttons from the first two products
 * through showPlan.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import ti.PlanState

/** Binding of layout subscription_fourth; its state shows the two plans with their prices and marks the chosen one. */
class SubscriptionFourthBinding private constructor(private val rootView: View) : ViewBinding {

    val btnClose: View = rootView.findViewById(R.id.btnClose)
    val btnMonthly: TextView = rootView.findViewById(R.id.btnMonthly)
    val btnYearly: TextView = rootView.findViewById(R.id.btnYearly)
    val btnContinue: View = rootView.findViewById(R.id.btnContinue)
    val btnTerms: View = rootView.findViewById(R.id.btnTerms)
    val btnPrivacy: View = rootView.findViewById(R.id.btnPrivacy)

    private var state: PlanState? = null

    fun getState() = state

    fun setState(value: PlanState?) {
        state = value
        // With selectedPlan 1 only monthly is marked, and with 2 only yearly. A product list
        // shorter than two leaves the later button empty and unmarked.
        listOf(btnMonthly, btnYearly).forEachIndexed { index, plan ->
            plan.showPlan(value?.products?.getOrNull(index), index + 1 == value?.selectedPlan)
        }
    }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = SubscriptionFourthBinding(view)
    }
}
