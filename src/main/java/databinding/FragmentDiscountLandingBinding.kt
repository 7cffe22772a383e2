/*
 * Assigning state is what updates the screen. The setter stores the value and then writes both
 * price texts through showPlan, with the discounted one marked as selected.
 */
package databinding

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import common.DiscountState
import lf.showPlan

/** Binding of layout fragment_discount_landing; [state] shows the usual price struck through and the discounted one. */
class FragmentDiscountLandingBinding private constructor(private val rootView: View) : ViewBinding {

    val purchaseButton: View = rootView.findViewById(R.id.purchaseButton)
    val closeButton: View = rootView.findViewById(R.id.closeButton)
    private val originalText: TextView = rootView.findViewById(R.id.originalText)
    private val discountText: TextView = rootView.findViewById(R.id.discountText)

    var state: DiscountState? = null
        set(value) {
            field = value
            originalText.showPlan(value?.originalProduct)
            // The strike-through flag is ORed onto the existing paint flags on every assignment,
            // so it stays set even when state becomes null.
            originalText.paintFlags = originalText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            discountText.showPlan(value?.discountedProduct, selected = true)
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentDiscountLandingBinding(view)
    }
}
