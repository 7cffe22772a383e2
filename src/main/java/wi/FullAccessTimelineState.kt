package wi

import com.revenuecat.purchases.models.StoreProduct

/** The full-access upsell's products; [selectedProductId] is the position of the one offered, the first where it has none. */
data class FullAccessTimelineState(val products: List<StoreProduct>, val selectedProductId: Int) {
    val selectedProduct: StoreProduct? get() = products.getOrNull(selectedProductId) ?: products.firstOrNull()
}
