/*
 * Stands in for the OneSignal push SDK (v4 API, com.onesignal:OneSignal), which is not served here and
 * needs OneSignal's servers. Only the members the app calls. The push prompt answers whether the
 * app may post notifications (the system's setting for this app, see [initWithContext]); an accepted
 * prompt subscribes this device under a new push id, and after its answer the
 * subscription observers hear of that change.
 */
package com.onesignal

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import java.util.UUID

class OSSubscriptionState(val isSubscribed: Boolean, val userId: String)

class OSSubscriptionStateChanges(val from: OSSubscriptionState, val to: OSSubscriptionState)

fun interface OSSubscriptionObserver {
    fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges)
}

fun interface PromptForPushNotificationPermissionResponseHandler {
    fun response(accepted: Boolean)
}

object OneSignal {

    private var context: Context? = null
    private var state = OSSubscriptionState(false, "")
    private val observers = mutableListOf<OSSubscriptionObserver>()

    /** Each start of the app begins unsubscribed, with no observers. */
    fun initWithContext(context: Context) {
        this.context = context.applicationContext
        state = OSSubscriptionState(false, "")
        observers.clear()
    }

    fun promptForPushNotifications(fallbackToSettings: Boolean, handler: PromptForPushNotificationPermissionResponseHandler) {
        val accepted = context?.let { NotificationManagerCompat.from(it).areNotificationsEnabled() } == true
        handler.response(accepted)
        // The subscription becomes known after the prompt's answer, as the SDK reports it.
        if (accepted && !state.isSubscribed) {
            val changes = OSSubscriptionStateChanges(state, OSSubscriptionState(true, UUID.randomUUID().toString()))
            state = changes.to
            observers.toList().forEach { it.onOSSubscriptionChanged(changes) }
        }
    }

    fun addSubscriptionObserver(observer: OSSubscriptionObserver) {
        observers += observer
    }
}
