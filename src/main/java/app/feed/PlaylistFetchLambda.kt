/*
 * Fetches a playlist with request value 151, tags it with a suffix built from the argument, then
 * on the main thread hands it and the flag to openPlaylistCoroutine.
 */
package app.feed

import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistFetchLambda(
    private val activity: MainActivity,
    private val playlistArg: String,
    private val flag: Boolean,
) {

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    suspend fun run() {
        val playlist = PlaylistRepository.fetchPlaylist(
            activity, playlistArg, 151
        )
        // Set before the main-thread handoff, so openPlaylistCoroutine receives the playlist with
        // the suffix already applied.
        playlist.setSuffix("${playlistArg}aJAR5f")
        withContext(Dispatchers.Main) {
            openPlaylistCoroutine(
                activity, playlistArg, playlist, flag
            )
        }
    }
}
