/*
 * Holds eight display strings that Gson parses from one JSON object, each property bound to its
 * key through SerializedName.
 */
package com.quasarix.ai.data.remote.model.response.sensitiveContent

import com.google.gson.annotations.SerializedName

/**
 * The title property reads the JSON key content, not title, so renaming either side breaks the
 * mapping.
 */
data class SensitiveLocalizationResponse(
    @SerializedName("checkEmail")
    val checkEmail: String,
    @SerializedName("content")
    val title: String,
    @SerializedName("contentFinished")
    val contentFinished: String,
    @SerializedName("contentReady")
    val contentReady: String,
    @SerializedName("emailSent")
    val emailSent: String,
    @SerializedName("linkEmail")
    val linkEmail: String,
    @SerializedName("proceedWithEmail")
    val proceedWithEmail: String,
    @SerializedName("showAnyway")
    val showAnyway: String,
)
