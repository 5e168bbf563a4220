package actions

import android.net.Uri
import app.download.ApiUrls
import app.fetch.ActionSource
import app.fetch.Playlist
import app.playback.ListFetchTask
import com.at.MainActivity
import java.util.Locale

/**
 * Loads more keyword results into a results list: each load fetches the next [pages] pages of the
 * playlist's query (page 1 is the one shown first).
 */
class KeywordPagesLoader(private val activity: MainActivity, private val pages: Int) : ActionSource {
    private var page = 0

    override suspend fun execute(playlist: Playlist) {
        repeat(pages) {
            page++
            ListFetchTask(activity, playlist, String.format(Locale.US, ApiUrls.keyword, Uri.encode(playlist.query), page), "")()
        }
    }
}
