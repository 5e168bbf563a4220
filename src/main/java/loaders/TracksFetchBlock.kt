/*
 * Fills the keyword URL template with the tag and page number, fetches it with ClientFactory's
 * client, and parses the response into a new Playlist.
 */
package loaders

import app.download.ApiUrls
import app.fetch.Playlist
import b5.PlaylistParser
import com.at.BaseApplication
import java.util.Locale
import themes.ClientFactory

/** Fetches page [page] of the tracks found for the keyword [tag]. */
class TracksFetchBlock(private val page: Int, private val tag: String) {
    suspend fun run(): Playlist {
        // Locale.US keeps the page number in ASCII digits whatever the device locale.
        val url = String.format(Locale.US, ApiUrls.keyword, tag, page)
        val response = ClientFactory.get().fetchResponse(BaseApplication.appContext!!, url, false, null)
        return PlaylistParser.fillPlaylist(response, false, Playlist())
    }
}
