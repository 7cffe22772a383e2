/*
 * Stand-in for the Google Play store behind RevenueCat, which cannot run here. It knows the products
 * listed in products.json beside it (RevenueCat's own TestStoreProduct, with their prices) and answers
 * every purchase and restore unpaid, with a store error that is not a cancel.
 */
package stubs.store

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.models.TestStoreProduct

open class PlayStoreStandIn {

    private class ProductData(val id: String, val title: String, val price: String, val priceMicros: Long, val currency: String, val period: String?)

    val products: List<StoreProduct> by lazy {
        val json = javaClass.getResourceAsStream("/products.json")!!.reader().use { it.readText() }
        Gson().fromJson<List<ProductData>>(json, object : TypeToken<List<ProductData>>() {}.type).map {
            TestStoreProduct(
                it.id, it.title, it.title, it.title,
                Price(it.price, it.priceMicros, it.currency),
                it.period?.let { iso -> Period.create(iso) }, null, null
            )
        }
    }

    /** Answers unpaid: the store never charges here. */
    open fun purchase(
        product: StoreProduct,
        onError: (PurchasesError) -> Unit,
        onSuccess: (StoreTransaction, CustomerInfo) -> Unit
    ) = onError(PurchasesError(PurchasesErrorCode.StoreProblemError, "The store is not available: ${product.id} was not bought"))

    /** No subscription is ever active in this store. */
    open val isSubscribed = false

    open fun restore(): PurchasesError =
        PurchasesError(PurchasesErrorCode.StoreProblemError, "The store is not available: nothing to restore")

    companion object {
        /** The store the app uses; tests alone may put another in its place. */
        var current = PlayStoreStandIn()
    }
}
