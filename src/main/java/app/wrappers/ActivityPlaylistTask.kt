package app.wrappers

import app.fetch.Playlist
import app.playback.ListFetchTask
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/** Fills [playlist] with the tracks fetched from its address. */
class ActivityPlaylistTask(private val activity: MainActivity, private val playlist: Playlist) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ListFetchTask(activity, playlist, playlist.url, "")()
}
