/*
 * Handles incoming Firebase push messages by asking PushTypeResolver to classify the data payload,
 * and only posts a notification when the result is MESSAGING_SHOULD_DISPLAY. The notification text
 * comes from a JSON string nested in the payload, with a string resource as the fallback. Tapping
 * the notification opens SplashActivity. The channel is ensured right before every post, because
 * on Android O and later a notification sent to a channel that does not exist is not shown.
 */
package com.quasarix.ai.services.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quasarix.ai.R
import com.quasarix.ai.ui.splash.SplashActivity
import nk.AppLogger
import org.json.JSONObject

class ZendeskMessagingService: FirebaseMessagingService() {

    companion object {

        /**
         * One fixed id is used for every notify call, so each new message replaces the
         * notification already shown instead of stacking. The same id is also passed to
         * SplashActivity as an extra.
         */
        const val NOTIFICATION_ID              = 2

        const val NOTIFICATION_CHANNEL_ID      = "zendeskNotificationChannel"
        const val NOTIFICATION_CHANNEL_NAME    = "Zendesk Notification"
        const val NOTIFICATION_ACTION          = "zendeskNotificationAction"
    }

    /**
     * This is safe to call on every message, because creating a channel whose id already exists
     * does not make a duplicate. Below API 26 there are no channels and nothing happens.
     */
    fun ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel         = NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            val notificationMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationMgr.createNotificationChannel(channel)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data    = remoteMessage.data
        val result  = PushTypeResolver.resolve(data)

        when (result) {
            PushRoutingResult.NOT_FROM_MESSAGING,
            PushRoutingResult.MESSAGING_SHOULD_NOT_DISPLAY -> {
                // Skip display
            }

            PushRoutingResult.MESSAGING_SHOULD_DISPLAY -> {
                var messageText: String? = null
                try {
                    // The "message" value is itself a JSON string, so it is parsed twice: a
                    // payload "message" of {"text":"Hi"} yields "Hi". If "message" is absent,
                    // optString returns "", and parsing that throws, so messageText stays null and
                    // the fallback text is used. An absent or empty "text" falls back too.
                    messageText = JSONObject(JSONObject(remoteMessage.data).optString("message")).optString("text").ifEmpty { null }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.log(e.message ?: "")
                }

                val resultIntent = Intent(this, SplashActivity::class.java).apply {
                    this.putExtra("notificationId", NOTIFICATION_ID)
                    this.action = NOTIFICATION_ACTION
                }
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras each time. An explicit mutability flag is required when targeting API
                // 31 and later.
                val resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                // Ensure the notification channel exists
                ensureNotificationChannel()

                val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.support_title))
                    .setContentText(messageText ?: getString(R.string.message_incoming))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)

                val notification: Notification = builder.build()

                NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification)
            }
        }
    }
}
