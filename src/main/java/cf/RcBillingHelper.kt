package cf

import android.app.Activity
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import javax.inject.Inject
import javax.inject.Singleton
import stubs.store.PlayStoreStandIn

/** Store purchases through RevenueCat's types; the store behind them is [PlayStoreStandIn]. */
@Singleton
class RcBillingHelper @Inject constructor() {

    private val store get() = PlayStoreStandIn.current

    fun findProduct(id: String): StoreProduct? = store.products.firstOrNull { it.id == id }

    /** Buys [product]; the store's answer reaches [onError] or [onSuccess] on the main thread. */
    fun purchase(
        activity: Activity,
        product: StoreProduct,
        onError: (PurchasesError) -> Unit,
        onSuccess: (StoreTransaction, CustomerInfo) -> Unit
    ) {
        store.purchase(
            product,
            { error -> activity.runOnUiThread { onError(error) } },
            { transaction, info -> activity.runOnUiThread { onSuccess(transaction, info) } }
        )
    }

    /** Restores the store's purchases; the stand-in has none and answers with an error. */
    fun restore(): PurchasesError = store.restore()
}
