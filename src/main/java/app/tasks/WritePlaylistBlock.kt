package app.tasks

import android.database.sqlite.SQLiteDatabase
import app.fetch.Playlist
import app.repository.PlaylistRepository

/** Stores [playlist] and its tracks, as a new list while it has no id; run in a write transaction. */
class WritePlaylistBlock(private val playlist: Playlist) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) = PlaylistRepository.writePlaylist(db, playlist)
}
