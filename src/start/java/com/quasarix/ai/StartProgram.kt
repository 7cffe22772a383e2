/*
 * Runs the app's launch sequence inside one Robolectric test and reports where it settles. The
 * start method carries an intent, the current activity and a quiet counter across its loop, taking
 * each newly started activity's intent until none follows. Only after that do the two helpers run:
 * shown flattens the fragment tree for printing, and screenshot renders the last activity's
 * window.
 */
package com.quasarix.ai

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendStandIn

/**
 * The program's start under Robolectric, its host here: starts the backend stand-in, launches the
 * launcher activity through the manifest, follows the activities it opens while the main looper
 * runs, then prints the activity and fragment that show and saves a screenshot of the window.
 * Run by ./start (README).
 */
@RunWith(RobolectricTestRunner::class)
class StartProgram {

    @Test
    fun start() {
        val backend = BackendStandIn().start()
        // These properties pass BackendStandIn's base URL, and the same URL with amplitude
        // appended, to code that reads them.
        System.setProperty("backend.url", backend.baseUrl)
        System.setProperty("amplitude.url", backend.baseUrl + "amplitude")
        val app = ApplicationProvider.getApplicationContext<App>()
        // The launcher intent must exist, and it and every later intent must carry an explicit
        // component, since its class name is loaded by reflection.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        var quiet = 0L
        do {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            println("started ${type.name}")
            val until = System.currentTimeMillis() + 15_000
            var next = shadowOf(activity).nextStartedActivity
            // A finishing activity waits up to the 15 s deadline for its successor. One that is
            // not finishing gets only 100 polls of about 20 ms plus looper work before it counts
            // as the final screen.
            while (next == null && System.currentTimeMillis() < until && (activity.isFinishing || quiet++ < 100)) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
                next = shadowOf(activity).nextStartedActivity
            }
            quiet = 0
            // If no new activity was started, the current one is where the app settled.
            intent = next ?: break
        } while (true)
        println("activity shown: ${activity.javaClass.name}")
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.flatMap(::shown)
            ?.forEach { println("fragment shown: ${it.javaClass.name}") }
        screenshot(activity)
        backend.stop()
    }

    private fun shown(fragment: Fragment): List<Fragment> =
        listOf(fragment) + fragment.childFragmentManager.fragments.flatMap(::shown)

    private fun screenshot(activity: Activity) {
        if (System.getProperty("robolectric.graphicsMode") != GraphicsMode.Mode.NATIVE.name) {
            println("no PNG was written: Robolectric's native graphics do not run on this machine")
            return
        }
        val view = activity.window.decorView
        // createBitmap rejects a zero width or height, so this needs the decor view laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
