package ch

import cf.PurchaseSource
import fh.Gender

/** A paid avatar pack to make: the purchase, the number of avatars, the gender and the style ids. */
data class AvatarPackageRequest(
    val purchaseProductId: String,
    val purchaseOrderId: String,
    val count: Int,
    val gender: Gender,
    val styleIds: List<Int>,
    val purchaseSource: PurchaseSource
)
