package com.quasarix.ai.testing

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import of.PreferencesRepository

/** The fragment the flow's nav host shows. */
fun FragmentActivity.shownFragment(hostId: Int): Fragment? =
    (supportFragmentManager.findFragmentById(hostId) as NavHostFragment).childFragmentManager.primaryNavigationFragment

fun Fragment.click(id: Int) {
    requireView().findViewById<View>(id).performClick()
}

/** Clicks the item at [position] of the list [id], once the list has laid it out. */
fun Fragment.clickItem(id: Int, position: Int) {
    val list = requireView().findViewById<RecyclerView>(id)
    waitUntil { list.findViewHolderForAdapterPosition(position) != null }
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/**
 * The picker ignores a second opening within 600 ms of the last by SystemClock, which starts near 0
 * in each test and keeps its last opening from an earlier test: forget that opening.
 */
fun resetPicker() {
    DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1_000_000L)
}

/**
 * Stands in for the user picking gallery photos in the picker the app opened: pictures written to
 * the app's files, handed to the picker's result listener. A photo with a face has a dark square on
 * a light background; one without is a single light colour.
 */
fun pickPhotos(withFace: Int, withoutFace: Int = 0) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val media = (0 until withFace + withoutFace).map { index ->
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (index < withFace) for (x in 16 until 48) for (y in 12 until 44) bitmap.setPixel(x, y, Color.DKGRAY)
        val file = File(app.filesDir, "photo$index.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        LocalMedia.generateLocalMedia(file.path, "image/png")
    }
    waitUntil { SelectorProviders.getInstance().selectorConfig.onResultCallListener != null }
    val config = SelectorProviders.getInstance().selectorConfig
    val listener = config.onResultCallListener
    config.onResultCallListener = null
    listener.onResult(ArrayList(media))
}

/** GET [path] of the backend stand-in as this install's user. */
fun BackendRule.get(path: String): String {
    val deviceId = PreferencesRepository(ApplicationProvider.getApplicationContext<Application>()).deviceId()
    val connection = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
    connection.setRequestProperty("x-device-id", deviceId)
    return connection.inputStream.use { String(it.readBytes()) }
}
