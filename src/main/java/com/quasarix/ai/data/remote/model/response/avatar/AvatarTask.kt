/*
 * Gson response model for one avatar task that can convert itself into a GeneratedAvatarPack.
 */
package com.quasarix.ai.data.remote.model.response.avatar

import com.google.gson.annotations.SerializedName
import eg.GeneratedAvatarPack

data class AvatarTask(
    @SerializedName("id") val id: Int,
    @SerializedName("key") val key: String,
    @SerializedName("state") val state: Int,
    @SerializedName("photos") val photos: List<String>,
    @SerializedName("coverImage") val coverImage: String?,
    @SerializedName("remainingDuration") val remainingDuration: Double,
    @SerializedName("avatarPackage") val avatarPackage: AvatarPackage
) {

    /**
     * Arguments are passed as id, cover, package quantity, state and remaining duration. An
     * unknown state code falls back to COMPLETED, so state 7 yields COMPLETED.
     */
    fun toGeneratedAvatarPack() = GeneratedAvatarPack(
        id, coverImage, avatarPackage.quantity, AvatarTaskState.from(state) ?: AvatarTaskState.COMPLETED, remainingDuration
    )
}
