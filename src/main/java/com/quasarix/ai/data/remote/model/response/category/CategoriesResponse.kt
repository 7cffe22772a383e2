/*
 * Gson-mapped category listing: a thumbnail URL, prompt strings and nested category entries, all
 * declared non-null.
 */
package com.quasarix.ai.data.remote.model.response.category

import com.google.gson.annotations.SerializedName

data class CategoriesResponse(
    @SerializedName("thumbUrl")
    val thumbUrl: String,
    @SerializedName("prompts")
    val prompts: List<String>,
    @SerializedName("categories")
    val categories: List<CategoryResponse>,
)
