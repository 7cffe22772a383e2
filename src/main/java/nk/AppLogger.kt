/*
 * Writes messages to Logcat at warning level under one fixed tag.
 */
package nk

import android.util.Log

object AppLogger {
    fun log(message: String) {
        Log.w("Quasarix", message)
    }
}
