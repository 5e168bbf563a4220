/*
 * Fetches a playlist with request value 150 in the caller's coroutine context, then switches to
 * the main thread to display it unlocked under the given title.
 */
package app.feed

import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistFetchAndOpenLambda(
    private val activity: MainActivity,
    private val playlistArg: String,
    private val title: String,
) {

    suspend fun run() {
        val playlist = PlaylistRepository.fetchPlaylist(
            activity, playlistArg, 150
        )
        withContext(Dispatchers.Main) {
            ShowPlaylistLambda(
                activity, title, playlist, false
            ).run()
        }
    }
}
