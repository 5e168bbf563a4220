package app.shelf

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.download.ApiUrls
import app.download.CellItem

/**
 * The tiles of a shelf row, shown in [recyclerView] as soon as it is made; every tile has the
 * view type [viewType]. Entries of [items] that are not tiles are left out.
 */
abstract class ShelfAdapter(items: List<*>, recyclerView: RecyclerView, private val viewType: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = items.filterIsInstance<CellItem>()

    init {
        recyclerView.adapter = this
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = viewType
}

/** The home list's shelf of best music, as view type [viewType] of [fragment]. */
fun ShelfAdapter(viewType: Int, fragment: Fragment) = FeedShelfAdapter(viewType, fragment, ApiUrls.bestMusicFeed)
