/*
 * Gson reads the url JSON field into this single-field response.
 */
package com.quasarix.ai.data.remote.model.response.zotlo

import com.google.gson.annotations.SerializedName

data class ZotloCreateManageSubscriptionUrlResponse(
    @SerializedName("url") val url: String
)
