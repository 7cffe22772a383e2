/*
 * Adds spacingPx to the right of and below every item.
 */
package gf

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [spacingPx] after every item. */
class SpacingItemDecoration(private val spacingPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The last item gets it too; left and top stay at 0.
        outRect.set(0, 0, spacingPx, spacingPx)
    }
}
