package app.playlist.ui

import kotlinx.coroutines.CoroutineScope

/** Hands the name typed for a new playlist to [callback], the add-to-playlist callback (suspend (PlaylistItem) -> Unit). */
class PlaylistNameCoroutine(private val callback: Function2<*, *, *>, private val name: String) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) = (callback as suspend (PlaylistItem) -> Unit)(PlaylistItem(newPlaylistName = name))
}
