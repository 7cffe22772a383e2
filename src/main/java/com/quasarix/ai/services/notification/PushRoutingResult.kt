/*
 * The three outcomes PushTypeResolver returns when routing a push's data.
 */
package com.quasarix.ai.services.notification

enum class PushRoutingResult {
    NOT_FROM_MESSAGING,
    MESSAGING_SHOULD_NOT_DISPLAY,
    MESSAGING_SHOULD_DISPLAY
}
