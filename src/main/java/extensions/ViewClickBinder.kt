package extensions

import android.view.View

object ViewClickBinder {
    fun setOnClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }
}
