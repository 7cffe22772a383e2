/*
 * Holds a device registration payload that needs only a device ID; the tracking and push
 * identifiers are optional and default to null.
 */
package com.quasarix.ai.data.remote.model.request.user

import java.util.Locale

data class RegisterRequest(
    val deviceId: String,
    val appsFlyerUserId: String? = null,
    val advertiserId: String? = null,
    val pushId: String? = null,
    val platform: Int = 2,
    val country: String = Locale.getDefault().country,
    val language: String = Locale.getDefault().language
)
