/*
 * False when the user has turned off this app's notifications.
 */
package ff

import android.content.Context
import androidx.core.app.NotificationManagerCompat

fun areNotificationsEnabled(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()
