/*
 * Builds a search URL from the query, fetches it through the shared client and parses the reply
 * into a new Playlist. The URL and raw reply are also written into refs the caller owns, so the
 * caller can read them after run returns.
 */
package app.feed

import app.download.ApiUrls
import app.fetch.Playlist
import b5.PlaylistParser
import com.at.BaseApplication
import themes.ClientFactory

class FormattedQueryTask(
    private val urlRef: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val query: String?,
    private val responseRef: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val mediaBrainz: Boolean
) {
    suspend fun run(): Playlist {
        urlRef.element = String.format(ApiUrls.search, 0, query)
        responseRef.element = ClientFactory.getSharedClient().fetchResponse(BaseApplication.mainActivity, urlRef.element!!, false, null)
        val playlist = Playlist()
        PlaylistParser.fillPlaylist(responseRef.element!!, mediaBrainz, playlist)
        return playlist
    }
}
