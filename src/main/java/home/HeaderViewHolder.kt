package home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The "popular music" title row; a tap opens the popular music as a list page. */
class HeaderViewHolder(adapter: HomeHeaderAdapter, view: View) : RecyclerView.ViewHolder(view) {
    init {
        view.setOnClickListener(CellClickListener(adapter, 1))
    }
}
