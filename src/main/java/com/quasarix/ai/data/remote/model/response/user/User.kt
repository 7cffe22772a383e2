package com.quasarix.ai.data.remote.model.response.user

/**
 * The user record kept on the device, built from UserResponse.
 */
data class User(
    val email: String?,
    val createdImagesCount: Int?,
    val isSubscribed: Boolean?,
    val stylingCount: Int,
    private val quota: Int?
) {
    fun getQuota(): Int? = quota
}
