/*
 * Builds artist suggestions by merging the inherited search suggestions with names from a remote
 * suggest endpoint, offers artists from the local artist library as defaults, and passes a
 * submitted term on to MessageHelper for an artist search. The remote fetch happens inside the
 * suspending suggest call, and getDefaults moves only the library load onto the IO dispatcher.
 */
package app.search

import android.net.Uri
import app.download.ApiKeys
import app.feed.MessageHelper
import app.fetch.Playlist
import app.library.ArtistLibrary
import app.parser.SuggestionParser
import app.playback.tasks.ErrorReporter
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import themes.ClientFactory
import java.util.Locale

class ArtistSuggestionSource : SearchSource {

    override fun isImmediate(): Boolean = false

    override fun matches(q: SearchQuery, parts: List<SuggestionItem>): Boolean =
        super.matches(q, parts)

    override fun getHint(): String = BaseApplication.currentActivity?.getString(R.string.search_hint_artists_c_search_for_artists_by_names) ?: ""

    override suspend fun suggest(query: String): List<SuggestionItem> {
        val localItems = super.suggest(query)
        // The query is URL-encoded before it is appended, so "a b" is sent as "a%20b" and reserved
        // characters cannot break the request.
        val url = ApiKeys.artistSuggestUrl + Uri.encode(query)
        val response = ClientFactory.fetcher().resolveUrl(url)
        val remoteItems = ArrayList<SuggestionItem>()
        // A malformed response is reported as non-fatal instead of being thrown, so the local
        // items are still returned.
        try {
            for (name in SuggestionParser.parseSuggestions(response)) {
                // Blank names from the response are skipped so they never show up as empty
                // suggestions.
                if (name.isNotEmpty()) {
                    remoteItems.add(SuggestionItem(name, KeywordType.SUGGESTION))
                }
            }
        } catch (e: JSONException) {
            ErrorReporter.reportError(e, false)
        }
        // remote suggestions first, duplicates dropped case-insensitively
        return (remoteItems + localItems).distinctBy { it.keyword.lowercase(Locale.ROOT) }
    }

    override suspend fun getDefaults(): List<SuggestionItem>? {
        // Starting from an empty playlist means that with no current activity the result is an
        // empty list rather than null.
        var playlist = Playlist()
        val activity = BaseApplication.currentActivity
        if (activity != null) {
            playlist = withContext(Dispatchers.IO) { ArtistLibrary.loadPlaylist(activity) }
        }
        return playlist.tracks.map {
            SuggestionItem(it.title, KeywordType.SUGGESTION, it.key())
        }
    }

    override fun onQuery(term: String, playlist: Playlist?) {
        // An empty term is ignored, so no artist search is started for it.
        if (term.isNotEmpty()) {
            MessageHelper.searchArtist(term)
        }
    }
}
