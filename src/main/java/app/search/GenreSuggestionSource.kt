/*
 * Provides genre suggestions from the ApiUrls genre list: defaults use only the default subset,
 * while a submitted term shows a link for the first matching genre from the full list.
 */
package app.search

import app.download.ApiUrls
import app.download.ArtistInfo
import app.feed.MessageHelper
import app.fetch.Playlist
import atradio.app.R
import com.at.BaseApplication

class GenreSuggestionSource : SearchSource {

    override fun isImmediate(): Boolean = true

    override fun matches(q: SearchQuery, parts: List<SuggestionItem>): Boolean =
        super.matches(q, parts)

    override fun getHint(): String =
        BaseApplication.currentActivity?.getString(R.string.search_hint_genres_c_search_for_genres_by_names) ?: ""

    override suspend fun suggest(query: String): List<SuggestionItem> {
        return super.suggest(query)
    }

    override suspend fun getDefaults(): List<SuggestionItem>? {
        // defaultsOnly limits the suggestions to the default genres, and each item carries its
        // genre id.
        return ApiUrls.genreList(BaseApplication.currentActivity, defaultsOnly = true)
            .map {
                SuggestionItem(it.name, KeywordType.SUGGESTION, it.id)
            }
    }

    override fun onQuery(term: String, playlist: Playlist?) {
        if(term.isEmpty()) return

        // The full list is used here, so a typed term can reach genres that are not offered as
        // defaults.
        val genres = ApiUrls.genreList(BaseApplication.currentActivity)

        // FIRST search for exact match by term
        for(item in genres) {
            if(item.name.equals(term, true)) {
                MessageHelper.showLink(ArtistInfo.urlFor(item.id), item.name)
                return
            }
        }

        // SECOND search for starting with term
        for(item in genres) {
            if(item.name.startsWith(term, true)) {
                MessageHelper.showLink(ArtistInfo.urlFor(item.id), item.name)
                return
            }
        }
    }
}
