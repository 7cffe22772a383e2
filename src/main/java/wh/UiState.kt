package wh

import cf.PurchaseSource
import com.quasarix.ai.data.remote.model.response.user.UserFlowZotloPackageDetailResponse

/** The unpaid task's landing: preview images, pack size, how it is paid, progress and the close button. */
data class UiState(
    val randomAvatarImages: List<String>? = null,
    val quantity: Int = 0,
    val packageDetail: UserFlowZotloPackageDetailResponse? = null,
    val purchaseSource: PurchaseSource? = null,
    val isInProgress: Boolean = false,
    val isCloseButtonVisible: Boolean = false,
    val productName: String? = null
)
