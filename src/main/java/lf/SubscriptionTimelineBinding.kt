/*
 * Wraps the timeline paywall. Assigning item passes its product to showPlan, which writes the
 * title and formatted price into the product text, or empties it when the item or product is null.
 * The close and purchase buttons are only exposed for callers.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import dj.SubscriptionItem

/** Binding of layout subscription_timeline; [item] shows the product's title and price. */
class SubscriptionTimelineBinding private constructor(private val rootView: View) : ViewBinding {

    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val purchaseButton: View = rootView.findViewById(R.id.purchaseButton)
    private val productText: TextView = rootView.findViewById(R.id.productText)

    var item: SubscriptionItem? = null
        set(value) {
            field = value
            productText.showPlan(value?.product)
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = SubscriptionTimelineBinding(view)
    }
}
