package yh

import com.revenuecat.purchases.models.StoreProduct

/** The store product of the pending-purchase sheet. */
data class ProductUiState(val storeProduct: StoreProduct)
