/*
 * Gson body of a config fetch. Both values are non-null strings.
 */
package com.quasarix.ai.data.remote.model.request.remoteConfig

import com.google.gson.annotations.SerializedName

data class FetchRemoteConfigRequest(
    @SerializedName("language")
    val language: String,
    @SerializedName("appVersion")
    val appVersion: String
)
