package com.quasarix.ai.services.notification

import org.json.JSONObject

/**
 * Routes a push by its data: a Zendesk messaging push carries its message as JSON under "message";
 * a message the user wrote (role "appUser") is not shown.
 */
object PushTypeResolver {

    fun resolve(data: Map<String, String>): PushRoutingResult {
        val message = data["message"] ?: return PushRoutingResult.NOT_FROM_MESSAGING
        val role = runCatching { JSONObject(message).optString("role") }.getOrNull()
        return if (role == "appUser") {
            PushRoutingResult.MESSAGING_SHOULD_NOT_DISPLAY
        } else {
            PushRoutingResult.MESSAGING_SHOULD_DISPLAY
        }
    }
}
