/*
 * Gson-mapped styling reply; the requestId property reads the JSON key processId.
 */
package com.quasarix.ai.data.remote.model.response.styling

import com.google.gson.annotations.SerializedName

data class StylingResponse(
    @SerializedName("processId")
    val requestId: String,
)
