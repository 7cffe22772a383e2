/*
 * Wraps the fifth paywall variant. Each state assignment feeds the first two products to the two
 * plan buttons through showPlan, which writes each plan's title and price and marks the selected
 * one.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import ri.SubscriptionState

/** Binding of layout subscription_fifth; [state] shows the two plans with their prices and marks the chosen one. */
class SubscriptionFifthBinding private constructor(private val rootView: View) : ViewBinding {

    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val firstPlanButton: TextView = rootView.findViewById(R.id.firstPlanButton)
    val secondPlanButton: TextView = rootView.findViewById(R.id.secondPlanButton)
    val continueButton: View = rootView.findViewById(R.id.continueButton)
    val termsButton: View = rootView.findViewById(R.id.termsButton)
    val privacyButton: View = rootView.findViewById(R.id.privacyButton)

    var state: SubscriptionState? = null
        set(value) {
            field = value
            // selectedPlan counts from 1, so selectedPlan 2 marks only the second button.
            // getOrNull covers a list shorter than two, and a missing product blanks its button.
            listOf(firstPlanButton, secondPlanButton).forEachIndexed { index, plan ->
                plan.showPlan(value?.products?.getOrNull(index), index + 1 == value?.selectedPlan)
            }
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = SubscriptionFifthBinding(view)
    }
}
