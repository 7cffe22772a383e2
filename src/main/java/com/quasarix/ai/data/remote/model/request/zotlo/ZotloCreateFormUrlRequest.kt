/*
 * Wraps the single package identifier sent as the packageId field.
 */
package com.quasarix.ai.data.remote.model.request.zotlo

import com.google.gson.annotations.SerializedName

data class ZotloCreateFormUrlRequest(
    @SerializedName("packageId")
    val packageId: String
)
