/*
 * Fetches a keyword search URL through the shared client and parses the reply into a new Playlist,
 * leaving the URL and raw reply in caller-owned refs.
 */
package app.feed

import app.download.ApiUrls
import app.fetch.Playlist
import android.webkit.URLUtil
import b5.PlaylistParser
import com.at.BaseApplication
import java.util.Locale
import kotlin.jvm.internal.Ref
import themes.ClientFactory

class KeywordSearchTask(
    private val urlRef: Ref.ObjectRef<String?>,
    private val keyword: String,
    private val responseRef: Ref.ObjectRef<String?>
) {
    suspend fun run(): Playlist {
        // Locale.US keeps the number formatting the same on every device; the keyword gets a
        // trailing period.
        urlRef.element = String.format(Locale.US, ApiUrls.keyword, "$keyword.", 1)
        responseRef.element = ClientFactory.getSharedClient().fetchResponse(BaseApplication.mainActivity, urlRef.element!!, false, null)
        val playlist = Playlist()
        // A reply that is itself a valid URL is not parsed, so an empty playlist comes back.
        if (URLUtil.isValidUrl(responseRef.element!!)) return playlist
        PlaylistParser.fillPlaylist(responseRef.element!!, false, playlist)
        return playlist
    }
}
