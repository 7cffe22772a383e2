package ri

import com.revenuecat.purchases.models.StoreProduct

/** The fifth paywall's two plans; [selectedPlan] 1 picks the first one, 2 the second. */
data class SubscriptionState(val products: List<StoreProduct>, val selectedPlan: Int = 2) {
    fun selectedProduct(): StoreProduct? = products.getOrNull(selectedPlan - 1)
}
