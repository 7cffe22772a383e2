/*
 * Adds spacingPx below each RecyclerView item except the last.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** [spacingPx] below every item but the last. */
class SpacingItemDecoration(private val spacingPx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // For example, with 3 items positions 0 and 1 get the spacing and 2 gets none; with no
        // adapter the count is 0, so nothing gets spacing.
        if (parent.getChildAdapterPosition(view) < (parent.adapter?.itemCount ?: 0) - 1) outRect.bottom = spacingPx
    }
}
