package packages

import com.revenuecat.purchases.models.StoreProduct

/** The store packages screen: the packs on sale, the chosen tab (its product is the one bought). */
data class AvatarPackagesState(
    val photoCount: Int,
    val products: List<StoreProduct>?,
    val tab: Int,
    val isPremium: Boolean,
    val isLoading: Boolean = false,
    val showPaywall: Boolean? = null
) {
    val selectedProduct get() = products?.getOrNull(tab)
}
