/*
 * Gson-read description of a purchase flow that toUserFlowEntity turns into a PurchaseInfo. The
 * flow name picks the UserFlowType through an exact string match. The payment type string goes
 * through PurchaseSource.from. The other fields, including the package detail, are copied across
 * unchanged.
 */
package com.quasarix.ai.data.remote.model.response.user

import cf.PurchaseSource

import com.google.gson.annotations.SerializedName

import entity.PurchaseInfo

data class UserFlowResponse(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("productId")
    val productId: String,

    @SerializedName("paymentType")
    val paymentType: String,

    @SerializedName("shouldShow")
    val shouldShow: Boolean,

    @SerializedName("isUsedForAvatar")
    val isUsedForAvatar: Boolean,

    @SerializedName("packageDetail")
    val zotloPackageDetail: UserFlowZotloPackageDetailResponse?,
) {

    private fun getUserFlowType() = UserFlowType.from(name)

    // Returns null when the flow name is not a known UserFlowType
    fun toUserFlowEntity(): PurchaseInfo? {
        // The type lookup runs first, so PurchaseSource.from is called only when the name matched
        // a known type.
        return getUserFlowType()?.let {
            PurchaseInfo(
                id = id,
                productId = productId,
                purchaseSource = getPurchaseSource(),
                userFlowType = it,
                shouldShow = shouldShow,
                isUsedForAvatar = isUsedForAvatar,
                zotloPackage = zotloPackageDetail
            )
        }
    }

    private fun getPurchaseSource(): PurchaseSource {
        return PurchaseSource.from(paymentType)
    }
}
