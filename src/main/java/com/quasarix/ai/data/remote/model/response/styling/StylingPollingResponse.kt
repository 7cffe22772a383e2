/*
 * Gson-mapped polling reply; imageUrl is null when the JSON carries none.
 */
package com.quasarix.ai.data.remote.model.response.styling

import com.google.gson.annotations.SerializedName

data class StylingPollingResponse(
    @SerializedName("imageUrl")
    val imageUrl: String?
)
