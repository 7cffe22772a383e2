package com.quasarix.ai.data.remote.model.response.category

import com.google.gson.annotations.SerializedName

/**
 * thumb is a path relative to CategoriesResponse.thumbUrl.
 */
data class CategoryResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("thumb")
    val thumb: String,
    @SerializedName("premium")
    val premium: Boolean
)
