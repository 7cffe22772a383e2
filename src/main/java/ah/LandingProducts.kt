package ah

import com.revenuecat.purchases.models.StoreProduct

/** The expired-receipt offer: the product at its usual price, then the discounted one it sells. */
class LandingProducts(val products: MutableList<StoreProduct>) {
    val productId: String? get() = products.lastOrNull()?.id
}
