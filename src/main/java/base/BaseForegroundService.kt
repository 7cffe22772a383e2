/*
 * Returning null from `onBind` gives any `bindService` caller no binder.
 */
package base

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** A started, unbound service. */
abstract class BaseForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null
}
