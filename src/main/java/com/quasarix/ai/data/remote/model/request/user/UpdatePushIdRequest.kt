/*
 * Request body carrying one push identifier, which Gson writes under the key pushId.
 */
package com.quasarix.ai.data.remote.model.request.user

import com.google.gson.annotations.SerializedName

data class UpdatePushIdRequest(
    @SerializedName("pushId")
    val pushId: String
)
