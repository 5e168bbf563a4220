/*
 * Fills a playlist for ActionSource in up to two IO-thread fetches: first from the playlist's own
 * url, then from a url built from the template.
 */
package app.feed

import app.download.ApiUrls
import app.fetch.ActionSource
import app.fetch.Playlist
import app.playback.ListFetchTask
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistLoaderImpl(
    private val activity: MainActivity,
    private val urlTemplate: String,
) : ActionSource {

    override suspend fun execute(playlist: Playlist) {
        withContext(Dispatchers.IO) {
            ListFetchTask(activity, playlist, playlist.url, "")()
        }

        // isValid is read only after the first fetch completes; when it is false, the template url
        // is never built.
        if (playlist.isValid) {
            val url = ApiUrls.buildUrl(urlTemplate)
            withContext(Dispatchers.IO) {
                ListFetchTask(activity, playlist, url, "")()
            }
        }
    }
}
