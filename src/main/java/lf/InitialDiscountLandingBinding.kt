/*
 * Wraps the discount landing view. Setting productPair writes the first product's formatted price
 * as the struck-through original and the second product's price as the discounted one. Purchase is
 * enabled only when a pair is set, and a null pair clears both prices.
 */
package lf

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import ej.ProductPair

/** Binding of layout initial_discount_landing; [productPair] shows the original price struck through and the discounted one. */
class InitialDiscountLandingBinding private constructor(private val rootView: View) : ViewBinding {

    val purchaseButton: View = rootView.findViewById(R.id.purchaseButton)
    val dismissButton: View = rootView.findViewById(R.id.dismissButton)
    private val originalPrice: TextView = rootView.findViewById(R.id.originalPrice)
    private val discountedPrice: TextView = rootView.findViewById(R.id.discountedPrice)

    var productPair: ProductPair? = null
        set(value) {
            field = value
            originalPrice.text = value?.first?.price?.formatted
            // OR-ing in the strike-through flag keeps the other paint flags, and repeating it on
            // each assignment changes nothing.
            originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            discountedPrice.text = value?.second?.price?.formatted
            purchaseButton.isEnabled = value != null
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = InitialDiscountLandingBinding(view)
    }
}
