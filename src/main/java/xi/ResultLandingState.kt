package xi

import com.revenuecat.purchases.models.StoreProduct

/** The result landing's product; null when the store has none for the configured id. */
class ResultLandingState(val product: StoreProduct?)
