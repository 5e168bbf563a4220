package queries

import android.database.sqlite.SQLiteDatabase

/** When the tracks of the stored playlist [playlistId] were last written (0 when it has none). */
class PlaylistTimestampQuery(private val playlistId: Long) : suspend (SQLiteDatabase) -> Long {
    override suspend fun invoke(db: SQLiteDatabase) = db.rawQuery(
        "select max(t.modified) from playlist_track p join track t on t.id = p.track_id where p.playlist_id = ?",
        arrayOf(playlistId.toString())
    ).use { if (it.moveToFirst()) it.getLong(0) else 0L }
}
