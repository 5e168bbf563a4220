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
 * Loads p in place and returns the same instance.
 */
class PlaylistLoadCoroutine(
    val loadType: Int,
    val context: Context,
    val p: Playlist,
    val jsonOnly: Boolean
) : suspend (CoroutineScope) -> Playlist {

    override suspend fun invoke(scope: CoroutineScope): Playlist {
        // Set before loading so that PlaylistLoader, which receives p, sees the mode.
        p.loadMode = loadType
        withContext(DatabaseFiles.executor, DatabaseCall(context, PlaylistLoader(jsonOnly, p)))
        // Only load types 1 and 2 resolve artwork, and the items are replaced by a new ArrayList.
        if ((loadType == 1) || (loadType == 2)) {
            p.items = ArrayList(
                ArtworkResolver.resolveList(
                    loadType, p.items
                )
            )
        }
        return p
    }
}
