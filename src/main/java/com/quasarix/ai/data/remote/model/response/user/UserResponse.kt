/*
 * Gson reads the backend's user object into UserResponse, and toUserEntity turns it into the User
 * record kept on the device.
 */
package com.quasarix.ai.data.remote.model.response.user

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("email")
    val email: String?,
    @SerializedName("createdImagesCount")
    val createdImagesCount: Int?,
    @SerializedName("quota")
    val quota: Int?,
    @SerializedName("isSubscribed")
    val isSubscribed: Boolean?,
    @SerializedName("stylingCount")
    val stylingCount: Int?
) {
    /**
     * Only stylingCount gets a default: a missing count becomes 0 because User's field is
     * non-null. The other fields pass on unchanged, nulls included.
     */
    fun toUserEntity() = User(
        email = email,
        createdImagesCount = createdImagesCount,
        isSubscribed = isSubscribed,
        stylingCount = stylingCount ?: 0,
        quota = quota
    )
}
