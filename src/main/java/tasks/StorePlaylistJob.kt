package tasks

import android.database.sqlite.SQLiteDatabase
import app.fetch.Playlist
import app.repository.PlaylistRepository

/** Keeps the tracks of [playlist], still fresh, as its stored copy. */
class StorePlaylistJob(private val playlist: Playlist) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        if (playlist.hasTracks()) PlaylistRepository.writePlaylist(db, playlist)
    }
}
