/*
 * Gson-mapped wrapper whose task is null when the JSON carries none.
 */
package com.quasarix.ai.data.remote.model.response.avatar.unpaid

import com.google.gson.annotations.SerializedName

data class CheckUnpaidAvatarTaskResponse(
    @SerializedName("task")
    val task: UnpaidAvatarTaskResponse?
)
