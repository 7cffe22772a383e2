/*
 * A Gson request body that sends one map under the "afParameters" key.
 */
package com.quasarix.ai.data.remote.model.request.lisaPass.auth

import com.google.gson.annotations.SerializedName

data class SignInSilentRequest (
    @SerializedName("afParameters") val afParameters: Map<String, Any>,
)
