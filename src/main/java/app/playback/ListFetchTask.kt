package app.playback

import android.content.Context
import app.download.ApiUrls
import app.fetch.Playlist
import b5.PlaylistParser
import themes.ClientFactory

/**
 * Adds to [playlist] the tracks of the list at [url], an address on the content backend;
 * when that adds none, those of [fallbackUrl], if set.
 */
class ListFetchTask(
    private val context: Context,
    private val playlist: Playlist?,
    private val url: String,
    private val fallbackUrl: String,
) {
    suspend operator fun invoke() {
        val target = playlist ?: return
        val before = target.tracks.size
        for (address in listOf(url, fallbackUrl)) {
            if (address.isBlank() || target.tracks.size > before) continue
            val response = ClientFactory.get().fetchResponse(context, ApiUrls.resolveUrl(address), false, null)
            PlaylistParser.fillPlaylist(response, false, target)
        }
    }
}
