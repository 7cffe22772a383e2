/*
 * Gson fills UserInfoResponse from the user-info JSON's four top-level keys. Every field is
 * nullable, so a key the response lacks comes back as null.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class UserInfoResponse(
    @SerializedName("avatarInfo")
    val avatarInfo: UserAvatarInfoResponse?,
    @SerializedName("user")
    val userResponse: UserResponse?,
    @SerializedName("expiredReceipt")
    val expiredReceipt: UserExpiredReceiptResponse?,
    @SerializedName("nonUsedAvatarReceipts")
    val nonUsedAvatarReceiptResponse: List<NonUsedAvatarReceiptResponse>?
)
