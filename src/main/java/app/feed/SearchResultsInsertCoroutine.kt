/*
 * Inserts a playlist and saves its tracks in the given database, first filling defaults when the
 * id is -1.
 */
package app.feed

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import atradio.app.R

import app.fetch.Playlist
import app.repository.PlaylistRepository

suspend fun SearchResultsAdapter.searchResultsInsertCoroutine(database: SQLiteDatabase, playlist: Playlist, context: Context) {
    // An empty title becomes the search-results string. An empty search term becomes the last
    // search term when isSearchFallback holds, and an empty string otherwise.
    if (playlist.id == -1L) {
        if (playlist.title.isEmpty()) {
            playlist.title = context.getString(R.string.search_results)
        }
        if (playlist.searchTerm.isEmpty()) {
            playlist.updateSearchTerm(if (isSearchFallback) searchState.lastSearchTerm else "")
        }
    }
    
    PlaylistRepository.insert(database, playlist)
    PlaylistRepository.saveTracks(context, database, playlist, true)
}
