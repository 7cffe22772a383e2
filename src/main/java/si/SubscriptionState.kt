package si

import com.revenuecat.purchases.models.StoreProduct

/** The first paywall's two plans, monthly then yearly; [selectedIndex] 1 picks the monthly one, 2 the yearly one. */
data class SubscriptionState(val products: List<StoreProduct>, val selectedIndex: Int = 2) {
    val selectedProduct: StoreProduct? get() = products.getOrNull(selectedIndex - 1)
}
