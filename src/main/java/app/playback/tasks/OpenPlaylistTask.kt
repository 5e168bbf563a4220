package app.playback.tasks

import app.fetch.Playlist
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/** Plays [playlist] from its start and shows it in the player. */
class OpenPlaylistTask(private val activity: MainActivity, private val playlist: Playlist) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PlaybackController.playPlaylist(playlist, 1, 0, 0L)
        activity.loadPlaylist(playlist)
    }
}
