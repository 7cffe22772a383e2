package ri

import com.revenuecat.purchases.models.StoreProduct

/** The fifth paywall's two plans; [type] 1 picks the first one, 2 the second. */
data class SubscriptionState(val products: List<StoreProduct>, val type: Int = 2) {
    fun selectedProduct(): StoreProduct? = products.getOrNull(type - 1)
}
