package core

import android.net.Uri
import com.revenuecat.purchases.models.StoreProduct

/**
 * The onboarding paywall: its two plans, the picture made in onboarding and the auto-renew switch,
 * which picks the second plan when on.
 */
data class SubscriptionState(
    val products: List<StoreProduct>,
    val fragmentUri: Uri? = null,
    val showAds: Boolean = false,
    val autoRenew: Boolean = true
) {
    val selectedProduct: StoreProduct? get() = products.getOrNull(if (autoRenew) 1 else 0)
}
