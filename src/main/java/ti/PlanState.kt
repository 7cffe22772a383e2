package ti

import com.revenuecat.purchases.models.StoreProduct

/** The fourth paywall's two plans, monthly then yearly; [selectedPlan] 1 picks the monthly one, 2 the yearly one. */
data class PlanState(val products: List<StoreProduct>, val selectedPlan: Int = 2) {
    fun selectedProduct(): StoreProduct? = products.getOrNull(selectedPlan - 1)
}
