/*
 * Gson reads the formUrl JSON field into this single-field response.
 */
package com.quasarix.ai.data.remote.model.response.zotlo

import com.google.gson.annotations.SerializedName

data class ZotloCreateFormUrlResponse(
    @SerializedName("formUrl") val formUrl: String,
)
