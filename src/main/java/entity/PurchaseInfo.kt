package entity

import cf.PurchaseSource
import com.quasarix.ai.data.remote.model.response.user.UserFlowType
import com.quasarix.ai.data.remote.model.response.user.UserFlowZotloPackageDetailResponse

/** The user's purchase flow from the backend: how the avatar purchase is offered and paid. */
data class PurchaseInfo(
    val id: Int,
    val productId: String,
    val purchaseSource: PurchaseSource,
    val userFlowType: UserFlowType,
    val shouldShow: Boolean,
    val isUsedForAvatar: Boolean,
    val zotloPackage: UserFlowZotloPackageDetailResponse?
)
