/*
 * Gson-mapped avatar task that toGeneratedAvatarPack converts into the domain AvatarPack,
 * flattening the nested package quantity and flow usage into plain domain fields.
 */
package com.quasarix.ai.data.remote.model.response.avatar.task

import com.google.gson.annotations.SerializedName
import com.quasarix.ai.data.remote.model.response.avatar.billingPackage.AvatarPackage
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateInfoResponse
import com.quasarix.ai.data.remote.model.response.user.UserAppFlowUsageResponse

import domain.AvatarFlowUsage
import domain.AvatarPack

data class AvatarTask(
    @SerializedName("id") val id: Int,
    @SerializedName("key") val key: String,
    @SerializedName("state") val state: Int,
    @SerializedName("coverImage") val coverImage: String?,
    @SerializedName("remainingDuration") val remainingDuration: Double,
    @SerializedName("avatarPackage") val avatarPackage: AvatarPackage,
    @SerializedName("paid") val paid: Boolean,
    @SerializedName("userAppFlowUsage") val flow: UserAppFlowUsageResponse?,
    @SerializedName("result") val result: List<AvatarGenerateInfoResponse>?
) {
    fun toGeneratedAvatarPack(): AvatarPack {
        return AvatarPack(
            id = id,
            coverImage = coverImage,
            quantity = avatarPackage.quantity,
            state = AvatarTaskState.from(state) ?: AvatarTaskState.COMPLETED,
            remainingDuration = remainingDuration,
            paid = paid,
            flow = flow?.let { AvatarFlowUsage(flowId = it.id, consume = it.isUsedForAvatar) },
            result = result
        )
    }
}
