package app.database

import android.database.sqlite.SQLiteDatabase

/** Deletes the playlist [id] and its track entries. */
class DeletePlaylistBlock(private val id: Long) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        db.delete("playlist_track", "playlist_id = ?", arrayOf(id.toString()))
        db.delete("playlist", "id = ?", arrayOf(id.toString()))
    }
}
