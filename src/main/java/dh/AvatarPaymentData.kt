package dh

import cf.PurchaseSource

/** A paid avatar order of the optional-subscription flow, from the store or the card form. */
data class AvatarPaymentData(
    val productId: String,
    val orderId: String,
    val price: String,
    val source: PurchaseSource
)
