/*
 * Finds the views of the discount landing shown for an expired receipt. Setting state passes the
 * first product and the selected product to showPlan on two texts, and the first of these texts is
 * struck through.
 */
package lf

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import pi.DiscountLandingState

/** Binding of layout fragment_expired_receipt_discount_landing; [state] shows the usual price struck through and the offer. */
class FragmentExpiredReceiptDiscountLandingBinding private constructor(private val rootView: View) : ViewBinding {

    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val purchaseButton: View = rootView.findViewById(R.id.purchaseButton)
    val termsButton: View = rootView.findViewById(R.id.termsButton)
    val privacyButton: View = rootView.findViewById(R.id.privacyButton)
    private val originalText: TextView = rootView.findViewById(R.id.originalText)
    private val discountText: TextView = rootView.findViewById(R.id.discountText)

    var state: DiscountLandingState? = null
        set(value) {
            field = value
            // Only the first product is used. An empty or null list passes null.
            originalText.showPlan(value?.products?.firstOrNull())
            // The flag is OR-ed in, so repeated assignments keep it set and leave the other paint
            // flags as they were.
            originalText.paintFlags = originalText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // The selected product goes through the same helper with selected = true.
            discountText.showPlan(value?.selectedProduct, selected = true)
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentExpiredReceiptDiscountLandingBinding(view)
    }
}
