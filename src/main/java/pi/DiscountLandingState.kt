package pi

import com.revenuecat.purchases.models.StoreProduct

/** The expired-receipt offer: the product at its usual price, then the discounted one it sells. */
data class DiscountLandingState(val products: List<StoreProduct>) {
    val selectedProduct: StoreProduct? get() = products.lastOrNull()
}
