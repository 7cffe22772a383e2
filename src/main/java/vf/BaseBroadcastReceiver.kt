/*
 * A receiver base whose onReceive ignores every broadcast unless a subclass overrides it.
 */
package vf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class BaseBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) = Unit
}
