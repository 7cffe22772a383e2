/*
 * Builds RemoteMessage pushes from string pairs, hands them to the messaging service and checks
 * what the shadow NotificationManager has recorded. JUnit makes a new test instance, and so a new
 * service, for each test.
 */
package com.quasarix.ai.services.notification

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.quasarix.ai.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZendeskMessagingServiceTest {

    private val service = Robolectric.buildService(ZendeskMessagingService::class.java).create().get()
    private val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))

    private fun push(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } })

    @Test
    fun postsANotificationForAMessagingPushAndNotForAnother() {
        service.onMessageReceived(push("title" to "50% off today"))
        service.onMessageReceived(push("message" to """{"role":"appUser","text":"My own message"}"""))
        // Neither a push without a message field nor a message with role appUser posts anything.
        assertEquals(0, notifications.size())

        service.onMessageReceived(push("message" to """{"role":"business","text":"How can we help?"}"""))
        // The business message is expected under id 2, and tapping it opens SplashActivity with
        // the action checked below.
        val notification = notifications.getNotification(2)
        assertEquals("How can we help?", notification.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("zendeskNotificationAction", tap.action)
    }
}
