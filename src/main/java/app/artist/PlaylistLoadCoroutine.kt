package app.artist

import android.content.Context
import app.database.DatabaseCall
import app.database.DatabaseFiles
import app.fetch.Playlist
import app.loader.PlaylistLoader
import app.playback.tasks.ArtworkResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Loads playlist in place and returns the same instance.
 */
class PlaylistLoadCoroutine(
    val loadType: Int,
    val context: Context,
    val playlist: Playlist,
    val jsonOnly: Boolean
) : suspend (CoroutineScope) -> Playlist {

    override suspend fun invoke(scope: CoroutineScope): Playlist {
        // Set before loading so that PlaylistLoader, which receives playlist, sees the mode.
        playlist.loadMode = loadType
        withContext(DatabaseFiles.executor, DatabaseCall(context, PlaylistLoader(jsonOnly, playlist)))
        // Only load types 1 and 2 resolve artwork, and the items are replaced by a new ArrayList.
        if ((loadType == 1) || (loadType == 2)) {
            playlist.items = ArrayList(
                ArtworkResolver.resolveList(
                    loadType, playlist.items
                )
            )
        }
        return playlist
    }
}
