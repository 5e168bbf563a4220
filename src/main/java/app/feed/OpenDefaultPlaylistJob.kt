/*
 * Opens the bookmarks screen for the default playlist. It uses the repository's cached id and
 * fetches the id only when the cache holds -1, then shows the bookmarks on the main thread.
 */
package app.feed

import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenDefaultPlaylistJob(
    private val activity: MainActivity,
) {
    suspend fun run() {
        var playlistId = PlaylistRepository.defaultPlaylistId
        if (playlistId == -1L) {
            playlistId = PlaylistRepository.fetchDefaultId(activity, 17)
        }

        withContext(Dispatchers.Main) {
            ShowBookmarksJob(activity, playlistId).run()
        }
    }
}
