package com.quasarix.ai.data.remote.model.response.avatar.style

import com.google.gson.annotations.SerializedName

/**
 * Each style's image is a path relative to thumbUrl.
 */
data class AvatarStylesResponse(
    @SerializedName("thumbUrl")
    val thumbUrl: String,
    @SerializedName("styles")
    val styles: List<AvatarStyleResponse>
)
