package wi

import com.revenuecat.purchases.models.StoreProduct

/** The full-access upsell's products; [selectedProductIndex] is the position of the one offered, the first where it has none. */
data class FullAccessTimelineState(val products: List<StoreProduct>, val selectedProductIndex: Int) {
    val selectedProduct: StoreProduct? get() = products.getOrNull(selectedProductIndex) ?: products.firstOrNull()
}
