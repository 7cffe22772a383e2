/*
 * Wraps the full-access timeline bottom sheet. Each state assignment hands the selected product to
 * showPlan, which writes its title and price and leaves the text unmarked because no selection
 * flag is passed. A null state or a null product empties the text.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import wi.FullAccessTimelineState

/** Binding of layout subscription_full_access_timeline_bottom_sheet; [state] shows the offered product with its price. */
class SubscriptionFullAccessTimelineBottomSheetBinding private constructor(private val rootView: View) : ViewBinding {

    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val purchaseButton: View = rootView.findViewById(R.id.purchaseButton)
    private val productText: TextView = rootView.findViewById(R.id.productText)

    var state: FullAccessTimelineState? = null
        set(value) {
            field = value
            productText.showPlan(value?.selectedProduct)
        }

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = SubscriptionFullAccessTimelineBottomSheetBinding(view)
    }
}
