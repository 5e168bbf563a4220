/*
 * A suspend function value that writes the adapter's current search state into the given database
 * via PlaylistRepository.
 */
package app.feed

import android.database.sqlite.SQLiteDatabase
import app.repository.PlaylistRepository

class WriteDatabaseCoroutine(private val adapter: SearchResultsAdapter) : suspend (SQLiteDatabase) -> Unit {
    override suspend operator fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.writePlaylist(db, adapter.searchState)
    }
}
