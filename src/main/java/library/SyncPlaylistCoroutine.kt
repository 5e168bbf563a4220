package library

import app.database.TransactionAction
import app.repository.PlaylistRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.playlist.PlaylistDragItem

/** Brings the playlist of [holder]'s row in step with its list: its tracks become those stored for its address. */
class SyncPlaylistCoroutine(private val adapter: PlaylistAdapter, private val holder: PlaylistDragItem) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val position = holder.bindingAdapterPosition
        val playlist = adapter.items.getOrNull(position) ?: return
        val context = holder.itemView.context
        playlist.tracks = PlaylistRepository.loadPlaylist(context, playlist.url).tracks
        TransactionAction(context) { db -> PlaylistRepository.writePlaylist(db, playlist) }()
        withContext(Dispatchers.Main) { adapter.notifyItemChanged(position) }
    }
}
