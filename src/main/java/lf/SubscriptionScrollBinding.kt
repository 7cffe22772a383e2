/*
 * Wraps the scrolling paywall: a recycler with its circle indicator, close and subscribe buttons,
 * and a product line. Each state assignment passes the product to showPlan unselected, so the line
 * shows its title and price through subscription_plan, or nothing when the state or product is
 * null. executePendingBindings does nothing because the setter applies changes at once.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import me.relex.circleindicator.CircleIndicator2
import yi.StoreProductState

/** Binding of layout subscription_scroll; [state] shows the product's title and price. */
class SubscriptionScrollBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val indicator: CircleIndicator2 = rootView.findViewById(R.id.indicator)
    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val subscribeButton: View = rootView.findViewById(R.id.subscribeButton)
    private val productText: TextView = rootView.findViewById(R.id.productText)

    var state: StoreProductState? = null
        set(value) {
            field = value
            productText.showPlan(value?.product)
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = SubscriptionScrollBinding(view)
    }
}
