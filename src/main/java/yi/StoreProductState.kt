/*
 * Holds a single store product for a screen's state.
 */
package yi

import com.revenuecat.purchases.models.StoreProduct

class StoreProductState(val product: StoreProduct)
