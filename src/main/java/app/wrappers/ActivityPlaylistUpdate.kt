package app.wrappers

import app.fetch.Playlist
import app.playback.ListFetchTask
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/** Fetches [playlist] from its address again, in place of the tracks it held, and marks it updated. */
class ActivityPlaylistUpdate(private val activity: MainActivity, private val playlist: Playlist) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        playlist.tracks.clear()
        ListFetchTask(activity, playlist, playlist.url, "")()
        playlist.lastUpdated = System.currentTimeMillis()
    }
}
