/*
 * Carries pack, package, payment and style identifiers for a regenerate request.
 */
package com.quasarix.ai.data.remote.model.request.regenerate

data class RegenerateRequest(
    val referencePackId: Int,
    val packageId: Int,
    val transactionId: String,
    val productId: String,
    val paymentType: String,
    val styles: List<Int>
)
