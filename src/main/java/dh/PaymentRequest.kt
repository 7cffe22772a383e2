package dh

import cf.PurchaseSource

/** A paid order for an unpaid avatar task, handed to the home screen. */
data class PaymentRequest(
    val productId: String,
    val orderId: String,
    val taskId: Int,
    val source: PurchaseSource,
    val price: String
)
