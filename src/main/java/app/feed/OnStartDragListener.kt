package app.feed

import androidx.recyclerview.widget.RecyclerView

/** A screen whose rows its ItemTouchHelper drags: [startDrag] hands it the row touched. */
interface OnStartDragListener {
    fun startDrag(holder: RecyclerView.ViewHolder)
}
