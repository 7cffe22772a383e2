package ej

import com.revenuecat.purchases.models.StoreProduct

/** The original product and its discounted twin. */
data class ProductPair(val first: StoreProduct, val second: StoreProduct)
