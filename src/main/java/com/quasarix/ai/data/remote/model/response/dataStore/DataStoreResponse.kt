/*
 * Wraps a Gson-parsed response whose data payload may be null, and exposes each payload field
 * through an accessor that falls back to an empty list, 0 or null. Callers never need to check for
 * a missing payload. The CTA texts are looked up by key through getFieldValue rather than read as
 * typed fields.
 */
package com.quasarix.ai.data.remote.model.response.dataStore

import com.google.gson.annotations.SerializedName

data class DataStoreResponse(
    @SerializedName("data")
    val data: DataStoreData?,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
) {
    fun getSelectedProduct(): String? {
        return data?.selectedProduct
    }

    // Index of the selected product in the product list, or 0 when it is not found
    fun getSelectedProductIndex(): Int {
        val selectedProduct = getSelectedProduct()
        // Since id is non-null, a null selected product matches nothing and gives -1. With
        // products [a, b], selecting "b" returns 1 and selecting "c" returns 0. An empty list also
        // returns 0, which is not a usable index.
        val idx = getProducts().indexOfFirst { product ->
            product.id == selectedProduct
        }
        return if (idx < 0) {
            0
        } else {
            idx
        }
    }

    fun getProducts(): List<ProductInfo> {
        return data?.getProducts() ?: emptyList()
    }

    fun getMediaUrls(): List<String> {
        return data?.getMediaUrls() ?: emptyList()
    }

    fun getMediaTitles(): List<String> {
        return data?.getMediaTitles() ?: emptyList()
    }

    fun getMediaVideoUrls(): List<String> {
        return data?.getMediaVideoUrls() ?: emptyList()
    }

    fun getDismissButtonType(): Int {
        return data?.dismissButtonType ?: 0
    }

    fun getDismissButtonDuration(): Int {
        return data?.dismissButtonDuration ?: 0
    }

    fun getPaywallId(): Int {
        return data?.paywallId ?: 0
    }

    fun getCtaText1(): String? {
        // as? String turns a missing key or a non-string value into null instead of throwing.
        return data?.getFieldValue("ctaText_1") as? String
    }

    fun getCtaText2(): String? {
        return data?.getFieldValue("ctaText_2") as? String
    }

    fun getMCtaText1(): String? {
        return data?.getFieldValue("m_ctaText_1") as? String
    }

    fun getMCtaText2(): String? {
        return data?.getFieldValue("m_ctaText_2") as? String
    }
}
