/*
 * Gson builds one ClientProduct for each entry in the products list. Each entry nests the
 * purchase-package ProductGuide, and icon is the only field here that may be null.
 */
package com.quasarix.ai.data.remote.model.response.purchase

import com.google.gson.annotations.SerializedName

/**
 * type and source stay raw integer codes; nothing in this class maps them to named values.
 */
data class ClientProduct(
    @SerializedName("id")
    val id: Int,

    @SerializedName("productIdentifier")
    val productIdentifier: String,

    @SerializedName("type")
    val type: Int,

    @SerializedName("source")
    val source: Int,

    @SerializedName("icon")
    val icon: String?,

    @SerializedName("guide")
    val guide: ProductGuide
)
