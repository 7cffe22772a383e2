/*
 * Gson-mapped record of an unpaid avatar task, including its paid flag, state, quantity, remaining
 * duration, flow id, optional cover image and result list.
 */
package com.quasarix.ai.data.remote.model.response.avatar.unpaid

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateInfoResponse
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so the object can travel in Bundles; Gson may still
 * leave non-null fields null if keys are missing.
 */
@Parcelize
data class UnpaidAvatarTaskResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("paid")
    val paid: Boolean,
    @SerializedName("state")
    val state: Int,
    @SerializedName("quantity")
    val quantity: Int,
    @SerializedName("remainingDuration")
    val remainingDuration: Double,
    @SerializedName("flowId")
    val flowId: Int,
    @SerializedName("coverImage")
    val coverImage: String?,
    @SerializedName("result")
    val result: List<AvatarGenerateInfoResponse>,
): Parcelable
