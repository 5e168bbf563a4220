/*
 * Turns a free-text search into a Google lyrics query and opens the lyrics screen on the main
 * thread, with an empty lyrics-site URL and availability set to true.
 */
package app.lyrics

import androidx.activity.ComponentActivity
import app.download.ApiUrls
import app.download.ArtistInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun searchLyrics(searchQuery: String, activity: ComponentActivity) {
    // Builds prefix + encoded search + "+" + suffix.
    val googleLyricsQuery = ApiUrls.googleLyricsQueryPrefix.value + ArtistInfo.encodeQuery(searchQuery) + "+" + ApiUrls.googleLyricsQuerySuffix.value
    withContext(Dispatchers.Main) {
        launchLyricsActivity(activity, "", googleLyricsQuery, true)
    }
}
