package cf

import android.app.Activity
import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.response.user.SubscriptionStatusResponse
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import javax.inject.Inject
import javax.inject.Singleton
import stubs.store.PlayStoreStandIn

/** Store purchases through RevenueCat's types; the store behind them is [PlayStoreStandIn]. */
@Singleton
class RcBillingHelper @Inject constructor(private val apiService: ApiService) {

    private val store get() = PlayStoreStandIn.current

    /** Whether the user subscribes, as [refreshPremium] or [restore] last found; unpaid until asked. */
    var isPremium = false
        private set

    fun findProduct(id: String): StoreProduct? = store.products.firstOrNull { it.id == id }

    /**
     * Buys [product]; the store's answer reaches [onError] or [onSuccess] on the main thread, a cancel
     * [onCancel] where one is given.
     */
    fun purchase(
        activity: Activity,
        product: StoreProduct,
        onCancel: (() -> Unit)? = null,
        onError: (PurchasesError) -> Unit,
        onSuccess: (StoreTransaction, CustomerInfo) -> Unit
    ) {
        store.purchase(
            product,
            { error ->
                activity.runOnUiThread {
                    if (error.code == PurchasesErrorCode.PurchaseCancelledError && onCancel != null) onCancel() else onError(error)
                }
            },
            { transaction, info -> activity.runOnUiThread { onSuccess(transaction, info) } }
        )
    }

    /** Asks the store and the backend's GET user/subscriptions/status whether the user subscribes. */
    suspend fun refreshPremium() = premium { apiService.subscriptionStatus() }

    /** Restores the store's purchases, then the backend's GET user/subscriptions/restore; whether the user subscribes. */
    suspend fun restore(): Boolean {
        store.restore()
        return premium { apiService.restoreSubscriptions() }
    }

    private inline fun premium(backend: () -> SubscriptionStatusResponse): Boolean {
        isPremium = store.isSubscribed || runCatching { backend().premium }.getOrDefault(false)
        return isPremium
    }
}
