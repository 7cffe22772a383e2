/*
 * Holds an attribution key and its free-form data map, both optional.
 */
package com.quasarix.ai.data.remote.model.response.attribution

import com.google.gson.annotations.SerializedName

data class UserAttributionData(
    @SerializedName("data")
    val data: Map<String, Any>?,
    @SerializedName("key")
    val key: String?
)
