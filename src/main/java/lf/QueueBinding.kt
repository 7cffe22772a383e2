/*
 * Holds only the root of the queue layout; bind wraps the given view and finds no children.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding

/** Binding of layout fragment_queue. */
class QueueBinding private constructor(private val rootView: View) : ViewBinding {

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = QueueBinding(view)
    }
}
