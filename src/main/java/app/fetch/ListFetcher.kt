/*
 * Builds a query from the keyword and appends it to the template URL formatted with page 0.
 * VideoLinkParser then fills a Playlist from the fetched HTML. An empty query or an empty response
 * gives an empty list.
 */
package app.fetch

import android.content.Context
import app.artist.Track
import app.download.ApiKeys
import app.download.ArtistInfo
import themes.ClientFactory
import java.util.Locale
import parser.VideoLinkParser

suspend fun fetchList(context: Context, keyword: String): ArrayList<Track> {
    val results = ArrayList<Track>()
    val query = ArtistInfo.buildQuery(keyword)

    if (query.isEmpty()) return results

    val url = String.format(Locale.US, ApiKeys.urlTemplate.value, 0) + query
    val html = ClientFactory.get().fetchResponse(
        context,
        url,
        false,
        null
    )

    if (html.isNotEmpty()) {
        val playlist = Playlist()
        VideoLinkParser.parse(html, playlist)
        return playlist.items
    }

    return results
}
