package com.quasarix.ai.data.remote.model.response.remoteConfig

import com.google.gson.annotations.SerializedName

data class RemoteConfigResponse(
    @SerializedName("config")
    val config: Map<String, Any>?
)
