/*
 * Wraps the first paywall variant. Each state assignment passes products 0 and 1 to the monthly
 * and annual choices through showPlan. The terms, privacy and skip views are left for callers to
 * wire.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import si.SubscriptionState

/** Binding of layout subscription_first; [state] shows the two plans with their prices and marks the chosen one. */
class SubscriptionFirstBinding private constructor(private val rootView: View) : ViewBinding {

    val skipSubscription: View = rootView.findViewById(R.id.skipSubscription)
    val monthlyChoice: TextView = rootView.findViewById(R.id.monthlyChoice)
    val annualChoice: TextView = rootView.findViewById(R.id.annualChoice)
    val packageGroup: View = rootView.findViewById(R.id.packageGroup)
    val termsOfServiceTv: TextView = rootView.findViewById(R.id.termsOfServiceTv)
    val privacyPolicyTv: TextView = rootView.findViewById(R.id.privacyPolicyTv)

    var state: SubscriptionState? = null
        set(value) {
            field = value
            // selectedIndex counts from 1, so 1 marks monthly and 2 marks annual. A value of 0 or
            // null marks neither, and a missing product blanks that choice.
            listOf(monthlyChoice, annualChoice).forEachIndexed { index, choice ->
                choice.showPlan(value?.products?.getOrNull(index), index + 1 == value?.selectedIndex)
            }
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = SubscriptionFirstBinding(view)
    }
}
