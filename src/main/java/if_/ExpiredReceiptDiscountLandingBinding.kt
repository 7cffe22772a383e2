/*
 * Finds the expired-receipt discount views and renders LandingProducts into them. The first
 * product's plan goes into the struck-through original text, and the last product's plan goes onto
 * the primary button.
 */
package if_

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import ah.LandingProducts
import com.quasarix.ai.R
import lf.showPlan

/** Binding of layout expired_receipt_discount_landing; [products] shows the usual price struck through and the offer. */
class ExpiredReceiptDiscountLandingBinding private constructor(private val rootView: View) : ViewBinding {

    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val primaryButton: TextView = rootView.findViewById(R.id.primaryButton)
    val secondaryButton: View = rootView.findViewById(R.id.secondaryButton)
    val declineButton: View = rootView.findViewById(R.id.declineButton)
    private val originalText: TextView = rootView.findViewById(R.id.originalText)

    var products: LandingProducts? = null
        set(value) {
            field = value
            // With a single product, first and last are the same one, so both views show that
            // plan.
            originalText.showPlan(value?.products?.firstOrNull())
            // The strike-through flag is ORed in, so repeated assignments leave it set just once.
            originalText.paintFlags = originalText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // The offer plan is the list's last product.
            primaryButton.showPlan(value?.products?.lastOrNull())
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ExpiredReceiptDiscountLandingBinding(view)
    }
}
