package lf

import android.widget.TextView
import com.quasarix.ai.R
import com.revenuecat.purchases.models.StoreProduct

/** Shows [product]'s title and price, marked when [selected]; empty without a product. */
internal fun TextView.showPlan(product: StoreProduct?, selected: Boolean = false) {
    text = product?.let { context.getString(R.string.subscription_plan, it.title, it.price.formatted) }
    isSelected = product != null && selected
}
