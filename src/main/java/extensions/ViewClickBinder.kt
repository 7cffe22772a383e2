/*
 * Sets a click listener on view that runs action, ignoring the clicked view.
 */
package extensions

import android.view.View

object ViewClickBinder {
    fun setClickListener(view: View, action: () -> Unit) = view.setOnClickListener { action() }
}
