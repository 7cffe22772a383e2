package com.quasarix.ai.data.remote.model.response.remoteConfig

import com.google.gson.annotations.SerializedName

/**
 * Config values by key. Gson reads JSON numbers in the map as Double, lists as List and objects
 * as Map.
 */
data class RemoteConfigResponse(
    @SerializedName("config")
    val config: Map<String, Any>?
)
