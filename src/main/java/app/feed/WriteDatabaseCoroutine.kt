package app.feed

import android.database.sqlite.SQLiteDatabase
import app.repository.PlaylistRepository

class WriteDatabaseCoroutine(private val player: SearchResultsAdapter) : suspend (SQLiteDatabase) -> Unit {
    override suspend operator fun invoke(value: SQLiteDatabase) {
        // Reads the adapter's searchState at call time, not at construction.
        PlaylistRepository.writePlaylist(value, player.searchState)
    }
}
