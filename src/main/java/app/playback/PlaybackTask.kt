package app.playback

import android.content.Context
import app.download.ApiUrls
import app.fetch.Playlist
import b5.PlaylistParser
import themes.ClientFactory

/**
 * Adds to [playlist] the tracks of the list at [genreCode], an address on the content backend;
 * when that adds none, those of [fallbackLabel], if set.
 */
class PlaybackTask(
    private val activity: Context,
    private val playlist: Playlist?,
    private val genreCode: String,
    private val fallbackLabel: String,
) {
    suspend operator fun invoke() {
        val target = playlist ?: return
        val before = target.tracks.size
        for (url in listOf(genreCode, fallbackLabel)) {
            if (url.isBlank() || target.tracks.size > before) continue
            val response = ClientFactory.get().fetchResponse(activity, ApiUrls.resolveUrl(url), false, null)
            PlaylistParser.fillPlaylist(response, false, target)
        }
    }
}
