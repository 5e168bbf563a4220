package app.search

import app.fetch.Playlist

/**
 * thumbnail defaults to empty and item to null. Only genre rows pass item on when tapped.
 */
class SuggestionItem(
    val keyword: String,
    val type: KeywordType,
    val thumbnail: String = "",
    val item: Playlist? = null
)
