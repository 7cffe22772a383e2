/*
 * One Gson-parsed entry of the StylingTemplatePrompts prompts list: an integer id and its prompt
 * text.
 */
package com.quasarix.ai.data.remote.model.response.styling.text

import com.google.gson.annotations.SerializedName

data class StylingInspireResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("prompt")
    val prompt: String,
)
