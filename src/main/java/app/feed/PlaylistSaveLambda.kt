/*
 * Formats the request URL from a template with 0 and the title, fetches the response and parses it
 * into a new Playlist. The URL and raw response are written back through the refs for the caller.
 */
package app.feed

import app.download.ApiUrls
import app.fetch.Playlist
import b5.PlaylistParser
import com.at.BaseApplication
import kotlin.jvm.internal.Ref
import themes.ClientFactory

suspend fun playlistSaveLambda(
    url: Ref.ObjectRef<String>,
    searchTitle: String,
    response: Ref.ObjectRef<String>,
    reListen: Boolean
): Playlist {
    val playlist = Playlist()
    url.element = String.format(ApiUrls.urlTemplate, 0, searchTitle)
    response.element = ClientFactory.createFetcher().fetchResponse(BaseApplication.currentActivity,
      url.element, false, null)

    PlaylistParser.fillPlaylist(response.element, reListen, playlist)

    return playlist
}
