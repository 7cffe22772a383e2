/*
 * Gson fills these fields by reflection, so a missing key leaves a non-null field null at runtime.
 */
package com.quasarix.ai.data.remote.model.response.avatar.style

import com.google.gson.annotations.SerializedName

data class AvatarStyleResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("style")
    val style: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("selected")
    val selected: Boolean
)
