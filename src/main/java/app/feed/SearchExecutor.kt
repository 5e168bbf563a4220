/*
 * Fills a playlist by running ListFetchTask on the IO dispatcher, with the source chosen by kind.
 */
package app.feed

import com.at.MainActivity

import app.download.ApiUrls
import app.fetch.ActionSource
import app.fetch.Playlist
import app.playback.ListFetchTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchExecutor(
    private val activity: MainActivity,
    private val text: String,
    private val kind: Int,
) : ActionSource {
    override suspend fun execute(playlist: Playlist) {
        // For kind 0, text is a search term turned into a URL by ApiUrls.searchUrl; any other kind
        // passes text unchanged.
        when (kind) {
            0 -> withContext(Dispatchers.IO) { ListFetchTask(activity, playlist, ApiUrls.searchUrl(text), "")() }
            else -> withContext(Dispatchers.IO) { ListFetchTask(activity, playlist, text, "")() }
        }
        return Unit
    }
}
