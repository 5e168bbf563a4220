/*
 * Spaces grid cells so every column keeps the same width and every gap equals spacing, outer edges
 * included. Only rows, not cells, are tracked.
 */
package themes

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(val spanCount: Int, val spacing: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        out: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % this.spanCount
        // With spanCount 3 and spacing 30, columns get left/right of 30/10, 20/20 and 10/30, so
        // each loses 40 and neighbouring gaps sum to 30.
        out.left = this.spacing - column * this.spacing / this.spanCount
        out.right = (column + 1) * this.spacing / this.spanCount
        if (position < this.spanCount) {
            out.top = this.spacing
        }
        out.bottom = this.spacing
    }
}
