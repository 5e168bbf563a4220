/*
 * Fetches the playlist for the query through the repository and sets its query and its load state
 * to 100, which makes RefillFeedAction wait three seconds before paging. It then shows the
 * playlist on the main thread via SetTrackAction, with the tag as the title.
 */
package app.feed

import com.at.MainActivity
import app.repository.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenSearchAction(private val activity: MainActivity, private val query: String, private val tag: String) {
    suspend fun run() {
        val playlist = PlaylistRepository.fetchPlaylist(activity, query)
        playlist.query = query
        playlist.loadState = 100
        withContext(Dispatchers.Main) {
            SetTrackAction(activity, tag, playlist).run()
        }
    }
}
