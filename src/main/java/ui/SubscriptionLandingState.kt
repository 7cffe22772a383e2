package ui

import com.revenuecat.purchases.models.StoreProduct
import vi.TimelinePage

/** The full-access timeline landing: its products, its review pages and the page option chosen (0 to 2). */
data class SubscriptionLandingState(
    val products: List<StoreProduct>,
    val pages: List<TimelinePage>,
    val selectedPage: Int? = null
)
