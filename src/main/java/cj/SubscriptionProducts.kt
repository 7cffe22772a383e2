package cj

import com.revenuecat.purchases.models.StoreProduct

/** The third paywall's plans: monthly first, yearly second. */
class SubscriptionProducts(val products: List<StoreProduct>) {
    fun monthlyProduct(): StoreProduct? = products.getOrNull(0)

    fun yearlyProduct(): StoreProduct? = products.getOrNull(1)
}
