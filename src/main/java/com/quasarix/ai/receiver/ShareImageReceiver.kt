/*
 * Runs a registered callback once a share chooser broadcast names the app the user picked; with no
 * listener set, or no chosen component in the extras, it does nothing.
 */
package com.quasarix.ai.receiver

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import vf.BaseBroadcastReceiver

class ShareImageReceiver : BaseBroadcastReceiver() {

    private var shareListener: (() -> Unit)? = null

    fun setShareListener(listener: () -> Unit) {
        shareListener = listener
    }

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        intent?.extras?.let { bundle ->
            val chosenComponent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                bundle.getParcelable(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
            else bundle.getParcelable<Parcelable>(Intent.EXTRA_CHOSEN_COMPONENT) as? ComponentName
            chosenComponent?.let {
                shareListener?.invoke()
            }
        }
    }

    companion object
}
