/*
 * Fetches the playlist from the search address for its query, with an empty fallback, so that
 * address is the only one tried.
 */
package app.loading

import app.download.ApiUrls
import app.fetch.Playlist
import app.playback.ListFetchTask
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/** Fills [playlist] with the search results for its query. */
class PreparePlaylistTask(private val activity: MainActivity, private val playlist: Playlist) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ListFetchTask(activity, playlist, ApiUrls.searchUrl(playlist.query), "")()
}
