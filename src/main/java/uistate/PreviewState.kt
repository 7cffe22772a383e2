/*
 * Holds a screen's chosen photos and styles, the purchase source with its optional Zotlo package
 * or store product, progress flags for purchase and form, and a customer id.
 */
package uistate

import android.net.Uri
import cf.PurchaseSource
import com.quasarix.ai.data.remote.model.response.user.UserFlowZotloPackageDetailResponse
import com.revenuecat.purchases.models.StoreProduct
import fg.AvatarStyle

data class PreviewState(
    val purchaseSource: PurchaseSource,
    val zotloPackage: UserFlowZotloPackageDetailResponse?,
    val avatarPhotos: List<Uri>,
    val avatarStyles: List<AvatarStyle>,
    val storeProduct: StoreProduct? = null,
    val inProgress: Boolean = false,
    val isPurchased: Boolean = false,
    val isFormUrlLoading: Boolean = false,
    val customerId: String? = null
)
