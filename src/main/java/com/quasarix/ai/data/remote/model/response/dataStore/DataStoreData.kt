/*
 * Holds a paywall configuration as a few typed fields plus a map of every other key. getFieldValue
 * looks a name up among the class's own members by reflection before falling back to that map. The
 * list getters build ordered lists from numbered keys such as mediaUrl_1 and mediaUrl_2 by calling
 * it with rising indices starting at 1. getProducts runs a second numbered walk inside each
 * product for its details.
 */
package com.quasarix.ai.data.remote.model.response.dataStore

/**
 * Paywall configuration with known fields and dynamic fields.
 * Parsed via [DataStoreDataDeserializer]; unknown JSON keys are merged into [additionalFields].
 */
data class DataStoreData(
    // Known fields
    val paywallId: Int? = null,
    val dismissButtonDuration: Int? = null,
    val dismissButtonType: Int? = null,
    val ctaText: String? = null,
    val m_ctaText: String? = null,
    val selectedProduct: String? = null,
    val additionalFields: Map<String, Any?>? = null
) {
    /** Retrieves the value of a field by name, checking class members first, then additionalFields */
    fun getFieldValue(fieldName: String): Any? {
        // Check if it's a class member first
        val knownField = DataStoreData::class.members
            .find { it.name == fieldName }?.call(this)
        // A known member holding null falls through to additionalFields; since the deserializer
        // never puts known names there, that lookup returns null as well.
        if (knownField != null) return knownField
        // Otherwise check additionalFields
        return additionalFields?.get(fieldName)
    }

    /** Returns list of media titles */
    fun getMediaTitles(): List<String> {
        val titles = mutableListOf<String>()
        var index = 1
        // Stops at the first missing, empty or non-string value, so with mediaTitle_1 and
        // mediaTitle_3 only the first is returned; a Boolean value also ends the list because the
        // cast yields null.
        while (true) {
            val title = getFieldValue("mediaTitle_$index") as? String
            if (title.isNullOrEmpty()) break
            titles.add(title)
            index++
        }
        return titles
    }

    /** Returns list of media URLs */
    fun getMediaUrls(): List<String> {
        val urls = mutableListOf<String>()
        var index = 1
        while (true) {
            val url = getFieldValue("mediaUrl_$index") as? String
            if (url.isNullOrEmpty()) break
            urls.add(url)
            index++
        }
        return urls
    }

    /** Returns list of media video URLs */
    fun getMediaVideoUrls(): List<String> {
        val urls = mutableListOf<String>()
        var index = 1
        while (true) {
            val url = getFieldValue("mediaVideoUrl_$index") as? String
            if (url.isNullOrEmpty()) break
            urls.add(url)
            index++
        }
        return urls
    }

    /** Returns list of products (product details) */
    fun getProducts(): List<ProductInfo> {
        val products = mutableListOf<ProductInfo>()
        var index = 1
        while (true) {
            val productName = getFieldValue("product_$index") as? String
            // Each product index i needs a non-empty product_i to be listed; its badge and CTA
            // texts may be null.
            if (productName.isNullOrEmpty()) break

            val badgeText = getFieldValue("productBadgeText_$index") as? String
            val ctaText = getFieldValue("ctaText_$index") as? String
            val mCtaText = getFieldValue("m_ctaText_$index") as? String
            
            // Extract product details
            val details = mutableListOf<String>()
            var detailIndex = 1
            // Detail keys put the detail number before the product number: productDetail2_1 is the
            // second detail of product 1.
            while (true) {
                val detail = getFieldValue("productDetail${detailIndex}_$index") as? String
                if (detail.isNullOrEmpty()) break
                details.add(detail)
                detailIndex++
            }
            
            products.add(ProductInfo(
                productName,
                badgeText,
                ctaText,
                mCtaText,
                details
            ))
            index++
        }
        return products
    }

}
