package com.quasarix.ai.data.remote.model.response.liveActivity

import base.FeatureType
import com.google.gson.annotations.SerializedName
import com.quasarix.ai.services.liveActivity.LiveActivityServiceData

/**
 * featureType carries a FeatureType name, e.g. "AVATAR"; remainingDuration is in seconds.
 */
data class UserLiveActivityResponse(
    @SerializedName("isActiveTaskExist")
    val isActiveTaskExist: Boolean,
    @SerializedName("featureType")
    val featureType: String?,
    @SerializedName("remainingDuration")
    val remainingDuration: Double?
) {
    /**
     * Null when featureType names no known feature.
     */
    fun toLiveActivityServiceData(): LiveActivityServiceData? {
        val type = FeatureType.entries.firstOrNull { it.name == featureType } ?: return null
        return LiveActivityServiceData(isActiveTaskExist, type, remainingDuration ?: 0.0)
    }
}
