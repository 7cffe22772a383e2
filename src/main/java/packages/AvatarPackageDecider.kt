package packages

import cf.RcBillingHelper
import com.revenuecat.purchases.models.StoreProduct
import javax.inject.Inject
import rf.RemoteConfigRepository

/** The store's avatar packs the config offers: its premium package ids for a subscriber, else its standard ones. */
class AvatarPackageDecider @Inject constructor(
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper
) {

    fun getProducts(premium: Boolean): List<StoreProduct> =
        (if (premium) remoteConfigRepository.premiumPackageIds() else remoteConfigRepository.standardPackageIds())
            .mapNotNull { rcBillingHelper.findProduct(it) }
}
