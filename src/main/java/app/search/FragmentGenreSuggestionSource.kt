/*
 * Supplies genre suggestions for a fragment from the playlist presets. Each default suggestion
 * carries a Playlist keyed by a genre id. A submitted term opens the first matching preset through
 * AppUtils.openGenre. Two country presets get ids built from the current ApiUrls at call time
 * instead of their stored ids.
 */
package app.search

import androidx.fragment.app.Fragment
import app.database.PlaylistPresets
import app.download.ApiUrls
import app.download.GenreInfo
import app.fetch.Playlist
import app.util.AppUtils
import atradio.app.R
import com.at.BaseApplication

class FragmentGenreSuggestionSource(val fragment: Fragment) : SearchSource {

    companion object {

        /**
         * With no current activity the name is empty, so it can never equal or start with the
         * non-empty terms that onQuery checks.
         */
        fun getGenreName(genre: GenreInfo): String {
            return BaseApplication.currentActivity?.getString(genre.nameRes) ?: ""
        }

    }

    override fun isImmediate(): Boolean = true

    override fun matches(q: SearchQuery, parts: List<SuggestionItem>): Boolean =
        super.matches(q, parts)

    override fun getHint(): String =
        fragment.getString(R.string.search_hint_genres_c_search_for_genres_by_names)

    override suspend fun suggest(query: String): List<SuggestionItem> {
        return super.suggest(query)
    }

    override suspend fun getDefaults(): List<SuggestionItem>? {
        return PlaylistPresets.getItems().map {
            // The two country presets take ids derived from the current country URLs, and every
            // other preset keeps its stored id.
            val id = when(it.key) {
                    "top_by_country" -> ApiUrls.toKey(ApiUrls.topByCountry())
                    "trending_by_country" -> ApiUrls.toKey(ApiUrls.trendingByCountry())
                    else -> it.id
            }
            SuggestionItem(getGenreName(it), KeywordType.SUGGESTION, id, Playlist(genreId = id))
        }
    }

    override fun onQuery(term: String, playlist: Playlist?) {
        if(term.isEmpty()) return

        // An exact match needs both the name, compared ignoring case, and the passed playlist's
        // genreId to equal the preset's id, so a name shared by several presets opens the intended
        // one.
        for(item in PlaylistPresets.getItems()) { // FIRST search for exact match by term and genre id
            if(getGenreName(item).equals(term, true) && (item.id == playlist?.genreId)) {
                AppUtils.openGenre(item, fragment)
                return
            }
        }

        // As a fallback, the first preset in list order whose name starts with the term, ignoring
        // case, is opened. If nothing matches, nothing happens.
        for(item in PlaylistPresets.getItems()) { // SEARCH for starting with term
            if(getGenreName(item).startsWith(term, true)) {
                AppUtils.openGenre(item, fragment)
                return
            }
        }

    }

}
