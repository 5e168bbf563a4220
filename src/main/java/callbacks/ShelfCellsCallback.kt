package callbacks

import app.download.CellItem
import app.shelf.ShelfHeaderAdapter
import app.shelf.ShelfViewHolder
import home.HomeCellAdapter

/** Puts the loaded tiles into the row [holder] of the shelf [shelf] (HomeCellAdapter tiles). */
class ShelfCellsCallback(kind: Int, private val holder: ShelfViewHolder, private val shelf: ShelfHeaderAdapter) :
    (List<CellItem>) -> Unit {
    override fun invoke(items: List<CellItem>) {
        HomeCellAdapter(items, holder.recyclerView, HomeCellAdapter.UNSET).fragment = shelf.fragment
    }
}
