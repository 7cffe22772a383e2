package core

import android.net.Uri
import com.revenuecat.purchases.models.StoreProduct

/**
 * The free-trial paywall: its two plans, the picture made in onboarding and the auto-renew switch,
 * which picks the second plan when on. The switch is onboarding's: there it starts on and its plan
 * goes to onboarding's purchase; from home it is off and the first plan goes to home's.
 */
data class SubscriptionState(
    val products: List<StoreProduct>,
    val imageUri: Uri? = null,
    val fromOnboarding: Boolean = false,
    val autoRenew: Boolean = fromOnboarding
) {
    val selectedProduct: StoreProduct? get() = products.getOrNull(if (autoRenew) 1 else 0)
}
