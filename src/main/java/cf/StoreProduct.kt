package cf

import com.revenuecat.purchases.models.StoreProduct as RcStoreProduct

/** A store purchase that went through: the product bought and the store's order id. */
data class StoreProduct(val product: RcStoreProduct, val orderId: String) {
    val title get() = product.title
}
