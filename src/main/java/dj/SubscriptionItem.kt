/*
 * Wraps a single store product as a subscription list entry.
 */
package dj

import com.revenuecat.purchases.models.StoreProduct

class SubscriptionItem(val product: StoreProduct)
