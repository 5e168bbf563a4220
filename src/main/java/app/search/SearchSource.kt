package app.search

import app.fetch.Playlist

/** What the search panel searches: it gives the rows for the typed text and runs the chosen query. */
interface SearchSource {

    /** Whether the rows come at once, not after a network fetch; such sources show genre cells. */
    fun isImmediate(): Boolean

    /** Whether the query [q] is one of the rows [parts] (same keyword, any case). */
    fun matches(q: SearchQuery, parts: List<SuggestionItem>): Boolean = parts.any { it.keyword.equals(q.text, true) }

    /** The hint of the empty search field. */
    fun getHint(): String

    /** The rows for [query]: the defaults whose keyword holds it, in any case. */
    suspend fun suggest(query: String): List<SuggestionItem> = getDefaults().orEmpty().filter { it.keyword.contains(query, true) }

    /** The rows shown while nothing is typed. */
    suspend fun getDefaults(): List<SuggestionItem>?

    /** Runs the query [term], chosen with the row's [playlist] if it has one. */
    fun onQuery(term: String, playlist: Playlist?)
}
