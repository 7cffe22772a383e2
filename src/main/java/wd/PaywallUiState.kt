package wd

import com.revenuecat.purchases.models.StoreProduct

/** The dynamic paywall's two products, the one chosen, its button's text and whether the terms are accepted. */
data class PaywallUiState(
    val products: List<StoreProduct>,
    val selectedIndex: Int,
    val ctaText: String?,
    val termsAccepted: Boolean,
) {
    val selectedProduct: StoreProduct? get() = products.getOrNull(selectedIndex)
}
