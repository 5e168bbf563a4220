package tasks

import app.fetch.Playlist
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/** Shows [playlist] in the player's cover-art pager. */
class LoadPlaylistJob(private val activity: MainActivity, private val playlist: Playlist) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.setPlaylist(playlist)
}
