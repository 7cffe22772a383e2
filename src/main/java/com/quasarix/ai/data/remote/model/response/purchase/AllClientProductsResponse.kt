/*
 * Gson maps the JSON response with the client's product list into this class, along with a success
 * flag and a server message.
 */
package com.quasarix.ai.data.remote.model.response.purchase

import com.google.gson.annotations.SerializedName

data class AllClientProductsResponse(
    @SerializedName("products")
    val products: List<ClientProduct>,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String
)
