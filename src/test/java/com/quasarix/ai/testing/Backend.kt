package com.quasarix.ai.testing

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import of.PreferencesRepository
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/**
 * Starts the backend stand-in around each test and points the app at it. The install's device id is
 * made first, so the app and [get] read one stored id, whichever calls the backend first.
 */
class BackendRule : ExternalResource() {

    lateinit var backend: BackendStandIn

    override fun before() {
        backend = BackendStandIn().start()
        System.setProperty("backend.url", backend.baseUrl)
        System.setProperty("amplitude.url", backend.baseUrl + "amplitude")
        PreferencesRepository(ApplicationProvider.getApplicationContext<Application>()).deviceId()
    }

    override fun after() = backend.stop()
}

/** Runs the main looper until [condition] holds, while background work goes on; fails after 10 s. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
