/*
 * One product whose non-null id is matched against the selected product.
 */
package com.quasarix.ai.data.remote.model.response.dataStore

data class ProductInfo(
    val id: String,
    val badgeText: String?,
    val ctaText: String?,
    val mCtaText: String?,
    val details: List<String>
)
