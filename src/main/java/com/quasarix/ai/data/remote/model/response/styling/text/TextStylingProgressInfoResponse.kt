/*
 * Carries four Gson-parsed progress strings; progress arrives as a String rather than a number, so
 * any numeric use must parse it first.
 */
package com.quasarix.ai.data.remote.model.response.styling.text

import com.google.gson.annotations.SerializedName

data class TextStylingProgressInfoResponse(
    @SerializedName("progress")
    val progress: String,
    @SerializedName("progressTitle")
    val progressTitle: String,
    @SerializedName("progressSubtitle")
    val progressSubtitle: String,
    @SerializedName("progressDescription")
    val progressDescription: String,
)
