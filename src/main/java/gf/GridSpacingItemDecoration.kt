/*
 * Puts equal spacing around grid items.
 */
package gf

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [spacingPx] around every grid item. */
class GridSpacingItemDecoration(private val spacingPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each side gets half, so neighbours add up to spacingPx: 16 gives 8 per side and 16
        // between items. An odd 15 gives 7 per side.
        outRect.set(spacingPx / 2, spacingPx / 2, spacingPx / 2, spacingPx / 2)
    }
}
