/*
 * Tests install this as PlayStoreStandIn.current so that the store answers a purchase as
 * completed; the optional-subscription flow test does this before reaching its paywall.
 */
package com.quasarix.ai.testing

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.models.PurchaseState
import com.revenuecat.purchases.models.PurchaseType
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.util.Date
import org.json.JSONObject
import stubs.store.PlayStoreStandIn

/** A store that answers every purchase paid, under order id "order-1"; tests alone put it in place. */
class PaidStore : PlayStoreStandIn() {
    /**
     * onSuccess gets a purchased subscription transaction for the bought product's id, plus
     * customer info with no entitlements and an empty subscriber object; onError is not called.
     */
    override fun purchase(product: StoreProduct, onError: (PurchasesError) -> Unit, onSuccess: (StoreTransaction, CustomerInfo) -> Unit) =
        onSuccess(
            StoreTransaction(
                "order-1", listOf(product.id), ProductType.SUBS, 0L, "token", PurchaseState.PURCHASED, false, null,
                JSONObject(), null as String?, null, PurchaseType.GOOGLE_PURCHASE, null, null, null
            ),
            CustomerInfo(EntitlementInfos(emptyMap()), emptyMap(), emptyMap(), Date(), 1, Date(), "user", null, null, JSONObject("""{"subscriber": {}}"""))
        )
}
