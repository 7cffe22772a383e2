/*
 * Product entry keyed by productId; details defaults to empty when not passed.
 */
package com.quasarix.ai.data.remote.model.response.dataStore

data class ProductItem(
    val productId: String,
    val badgeText: String?,
    val ctaText: String?,
    val details: List<String> = emptyList()
)
