package bf

/** Where a purchase offer came from, as analytics names it. */
enum class BillingSource(val value: String) {
    EXPIRED_RECEIPT_LANDING("expiredReceiptLanding")
}
