/*
 * Loads the stored playlist for a station code, then resumes playback on the main thread with the
 * given title, position and flags.
 */
package app.feed

import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenPlaylistJob(
    private val activity: MainActivity,
    private val stationCode: String,
    private val index: Int,
    private val title: String,
    private val sessionId: Long,
    private val autoPlay: Boolean,
    private val shuffle: Boolean,
    private val repeat: Boolean,
) {
    suspend fun run() {
        val playlist = PlaylistRepository.loadPlaylist(activity, stationCode)

        // Only when the loaded playlist has id -1 are the requested code and start index written
        // into it. A playlist with any other id keeps its own values.
        if (playlist.id == -1L) {
            playlist.code = stationCode
            playlist.startIndex = index
        }

        withContext(Dispatchers.Main) {
            ActionBindings.resumePlayback(
                context = activity,
                title = title,
                playlist = playlist,
                targetId = stationCode,
                position = sessionId,
                autoPlay = autoPlay,
                shuffle = shuffle,
                repeat = repeat
            )
        }
    }
}
