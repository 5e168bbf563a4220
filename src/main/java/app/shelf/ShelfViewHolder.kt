package app.shelf

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row of a shelf: a recycler_cell, a horizontal list of tiles. */
class ShelfViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val recyclerView = view as RecyclerView
}
