/*
 * Wraps the JSON prompts array so Gson parses each element into a StylingInspireResponse.
 */
package com.quasarix.ai.data.remote.model.response.styling.text

import com.google.gson.annotations.SerializedName

data class StylingTemplatePrompts(
    @SerializedName("prompts")
    val prompts: List<StylingInspireResponse>
)
