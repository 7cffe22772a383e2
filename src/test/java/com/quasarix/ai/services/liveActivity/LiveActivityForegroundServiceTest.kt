/*
 * Checks LiveActivityForegroundService against the backend that BackendRule starts. Each service
 * is started with an intent carrying the data its own repository fetches from the backend, and its
 * shadow tells whether it posted a foreground notification or stopped itself. Uploading avatar
 * photos straight to the backend gives the user a task; before that upload the service stops at
 * once.
 */
package com.quasarix.ai.services.liveActivity

import android.app.Application
import android.app.Notification
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.testing.BackendRule
import kotlinx.coroutines.runBlocking
import of.PreferencesRepository
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveActivityForegroundServiceTest {

    @get:Rule
    val backend = BackendRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** A service started with what the backend stand-in reports, as its poll would show it. */
    private fun startedWithTheStandInsData(): LiveActivityForegroundService {
        // The service is only created here, so its repository can fetch the data; startCommand
        // then delivers the intent that carries that data.
        val controller = Robolectric.buildService(LiveActivityForegroundService::class.java).create()
        val data = runBlocking { controller.get().lisaAiApiRepository.getUserLiveActivity() }
            .getOrThrow().toLiveActivityServiceData()
        return controller.withIntent(Intent().putExtra("LiveActivityServiceDataArguments", data)).startCommand(0, 1).get()
    }

    private fun uploadAvatarPhotos() {
        // One small file under images[], sent with the device id the app stores, so the task
        // belongs to the user the service asks about.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("images[]", "me.png", byteArrayOf(1, 2, 3).toRequestBody())
            .build()
        val request = Request.Builder().url(backend.backend.baseUrl + "avatar")
            .header("x-device-id", PreferencesRepository(app).deviceId()).post(body).build()
        // Only the effect on the backend matters, so the response is closed unread.
        OkHttpClient().newCall(request).execute().close()
    }

    @Test
    fun postsTheStandInsTaskAndStopsWhenNoTaskIsActive() {
        assertTrue(shadowOf(startedWithTheStandInsData()).isStoppedBySelf)

        uploadAvatarPhotos()
        val service = shadowOf(startedWithTheStandInsData())
        val notification = service.lastForegroundNotification
        // Expected: notification id 1, with text made of the task title and the time left joined
        // by a newline.
        assertEquals(1, service.lastForegroundNotificationId)
        assertEquals("AI Avatar\nLess than an hour left", notification.extras.getString(Notification.EXTRA_TEXT))
        // The first action's intent carries the same data extra the service was started with.
        val viewProgress = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertTrue(viewProgress.hasExtra("LiveActivityServiceDataArguments"))
    }

    @Test
    fun aPollThatFailsStopsTheService() {
        uploadAvatarPhotos()
        val service = shadowOf(startedWithTheStandInsData())
        backend.backend.stop()
        // Waits up to 70 s, idling the looper every half second, for a failed poll to make the
        // service stop itself.
        val end = System.currentTimeMillis() + 70_000
        while (!service.isStoppedBySelf && System.currentTimeMillis() < end) {
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(service.isStoppedBySelf)
    }
}
