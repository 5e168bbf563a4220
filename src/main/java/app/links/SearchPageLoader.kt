package app.links

import android.content.Context
import android.net.Uri
import app.download.ApiUrls
import app.fetch.Playlist
import b5.PlaylistParser
import themes.ClientFactory

/** Fills [playlist], when nothing is stored for [query], with the first page of the search results for it. */
class SearchPageLoader(private val context: Context, private val playlist: Playlist, private val query: String) {
    suspend fun run() {
        if (playlist.hasTracks()) return
        val response = ClientFactory.get().fetchResponse(context, String.format(ApiUrls.search, 0, Uri.encode(query)))
        PlaylistParser.fillPlaylist(response, false, playlist)
    }
}
