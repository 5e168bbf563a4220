package app.shelf

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.fetch.toCellItems
import app.playback.ListFetchTask
import callbacks.ShelfCellsCallback

/** A shelf of the lists at [url] on the content backend, in three rows of tiles that scroll across. */
class FeedShelfAdapter(viewType: Int, fragment: Fragment, private val url: String) : ShelfHeaderAdapter(viewType, fragment) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ShelfViewHolder
        holder.recyclerView.layoutManager = GridLayoutManager(fragment.context, 3, RecyclerView.HORIZONTAL, false)
        launchLoad({
            val playlist = Playlist()
            fragment.context?.let { ListFetchTask(it, playlist, url, "")() }
            PlaylistUtils.toCellItems(playlist.tracks)
        }, ShelfCellsCallback(20, holder, this))
    }
}
