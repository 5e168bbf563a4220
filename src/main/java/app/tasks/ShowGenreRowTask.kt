package app.tasks

import app.artist.Track
import app.fetch.PlaylistUtils
import app.fetch.toCellItems
import app.home2.AutoScrollAdapter
import app.home2.FeedAdapter
import app.shelf.ShelfViewHolder

/**
 * Shows the loaded genre tiles in the row [holder] of [shelf] (a FeedAdapter) and, 15 s later,
 * starts moving the row on by itself.
 */
class ShowGenreRowTask(kind: Int, private val shelf: AutoScrollAdapter, private val holder: ShelfViewHolder) :
    (List<Track>) -> Unit {
    override fun invoke(tracks: List<Track>) {
        val feed = FeedAdapter(PlaylistUtils.toCellItems(tracks), holder.recyclerView, FeedAdapter.ITEM_TYPE)
        feed.context = shelf.fragment.context
        shelf.handler.postDelayed({ shelf.autoScroll(feed, holder.recyclerView) }, 15000)
    }
}
