/*
 * Request body sent to avatar/regenerate, carrying the payment details and the chosen style ids.
 */
package com.quasarix.ai.data.remote.model.request.avatar.regenerate

data class RegenerateAvatarRequest(
    val referencePackId: Int,
    val packageId: Int,
    val transactionId: String,
    val productId: String,
    val paymentType: String,
    val styles: List<Int>
)
