package common

import com.revenuecat.purchases.models.StoreProduct

/** The discount offer: the usual product and the discounted one. */
data class DiscountState(val originalProduct: StoreProduct, val discountedProduct: StoreProduct)
