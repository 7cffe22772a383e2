/*
 * Keeps an ongoing foreground notification about a running generation task up to date by polling
 * the backend. onStartCommand reads a LiveActivityServiceData from the start intent, posts the
 * notification and starts a polling chain that repeats itself. Each poll either refreshes the
 * notification and schedules the next poll, or stops the service, as a failed poll does too. All
 * polls run under one SupervisorJob that onDestroy cancels, and a companion flag tells
 * other code whether the service is running.
 */
package com.quasarix.ai.services.liveActivity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import base.BaseForegroundService
import base.FeatureType
import com.quasarix.ai.R
import compat.getParcelableCompat
import dagger.hilt.android.AndroidEntryPoint
import extensions.secondsToTimeAsHours
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.dataOrNull
import repository.LisaAiApiRepository

@AndroidEntryPoint
class LiveActivityForegroundService : BaseForegroundService() {

    companion object {
        /**
         * Set on every start command and cleared only in onDestroy, so it stays true after a start
         * without data calls stopSelf, until onDestroy runs.
         */
        private var running = false

        fun isServiceRunning() = running
    }

    @Inject
    lateinit var lisaAiApiRepository: LisaAiApiRepository

    /**
     * Cancelling this job in onDestroy ends any pending delay or request, so no poll touches a
     * destroyed service.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    override fun onDestroy() {
        super.onDestroy()

        job.cancel()

        running = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        running = true

        // The intent is null or lacks this extra, and the service stops instead of posting
        // anything.
        val serviceData = intent?.getParcelableCompat(
            "LiveActivityServiceDataArguments",
            LiveActivityServiceData::class.java
        )

        if (serviceData == null) {
            stopSelf()
        } else {
            showNotification(serviceData)
            // Each start command launches its own chain, so repeated starts run several chains
            // side by side.
            launchStatusCheck()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun launchStatusCheck() {
        scope.launch(Dispatchers.IO) {
            // Poll the backend again after one minute
            delay(DateUtils.MINUTE_IN_MILLIS)

            // If dataOrNull yields null, the service stops too, so no notification is left with stale
            // values.
            lisaAiApiRepository.getUserLiveActivity().dataOrNull()?.let { response ->
                response.toLiveActivityServiceData()?.let {
                    if (response.isActiveTaskExist) {
                        showNotification(it)

                        // A new coroutine in the same scope continues the chain, polling again a
                        // minute later while the backend reports an active task.
                        launchStatusCheck()
                    } else {
                        // stopSelf is switched to the main thread, where the service's lifecycle
                        // calls run.
                        withContext(Dispatchers.Main) {
                            stopSelf()
                        }
                    }
                } ?: withContext(Dispatchers.Main) {
                    stopSelf()
                }
            } ?: withContext(Dispatchers.Main) {
                stopSelf()
            }
        }
    }

    private fun showNotification(serviceData: LiveActivityServiceData) {
        if (serviceData.isActiveTaskExist) {
            val featureName = when (serviceData.featureType) {
                FeatureType.AVATAR -> getString(R.string.feature_name_avatar)
                FeatureType.DEFORUM -> getString(R.string.feature_name_deforum)
                FeatureType.VIDEO_TO_VIDEO -> getString(R.string.feature_name_video_to_video)
            }

            val time = serviceData.remainingDuration.secondsToTimeAsHours()
            // A non-positive hour value shows the less-time text rather than a count of zero.
            val timeText = if (time > 0) {
                getString(R.string.feature_remaining_time, time)
            } else {
                getString(R.string.feature_remaining_less_time)
            }

            val text = "$featureName\n$timeText"

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val builder = NotificationCompat.Builder(this, "LiveActivity")
                .setContentTitle(getString(R.string.live_activity_developing))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_logo_lisa_ai_white_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_logo_lisa_ai_white))
                .setAutoCancel(false)
                .setOngoing(true)

            // Notification channels exist only from Android O, so silence is set on the channel
            // there and on the builder for older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "LiveActivity",
                    getString(R.string.live_activity_developing),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.apply {
                    this.setShowBadge(false)
                    this.importance = NotificationManager.IMPORTANCE_DEFAULT
                    this.enableVibration(false)
                    this.setSound(null, null)
                    this.vibrationPattern = longArrayOf(0)
                }

                notificationManager.createNotificationChannel(channel)
            } else {
                builder.apply {
                    this.setVibrate(longArrayOf(0))
                    this.setSound(null)
                }
            }

            val pendingIntent = PendingIntent.getService(
                this,
                0,
                Intent(this, LiveActivityForegroundService::class.java).putExtra("LiveActivityServiceDataArguments", serviceData),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            builder.addAction(0, getString(R.string.common_view_progress), pendingIntent)

            // Reusing id 1 on every refresh replaces the one notification rather than adding
            // another.
            startForeground(
                1,
                builder.build()
            )
        } else {
            stopSelf()
        }
    }

}
