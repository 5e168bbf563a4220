/*
 * Fetches a playlist by title in the caller's context, then shows it with the track on the Main
 * dispatcher through ShowPlaylistTask; LoadTrackLambda wraps that same call.
 */
package app.feed

import com.at.MainActivity
import app.artist.Track
import app.repository.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

val loadTrackLambda: suspend MainActivity.(Track, String) -> Unit = {
        track, title ->
    val playlist = PlaylistRepository.fetchPlaylist(this, title, 151)
    withContext(Dispatchers.Main, ShowPlaylistTask(this, track, playlist, title))
}

/** [loadTrackLambda] on [activity]. */
class LoadTrackLambda(private val activity: MainActivity, private val track: Track, private val title: String) {
    suspend fun run() = loadTrackLambda(activity, track, title)
}
