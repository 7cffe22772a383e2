package dh

import cf.PurchaseSource
import com.revenuecat.purchases.models.Price

/** A store purchase for an unpaid avatar task ([taskId]), handed to the home screen. */
data class PurchaseRequest(
    val sku: String,
    val productName: String,
    val taskId: Int,
    val paymentType: PurchaseSource,
    val price: Price
)
