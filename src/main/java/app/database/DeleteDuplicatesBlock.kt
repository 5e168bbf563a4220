package app.database

import android.database.sqlite.SQLiteDatabase

/** Keeps only the first entry of each track in the playlist [id]. */
class DeleteDuplicatesBlock(private val id: Long) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        db.execSQL(
            """delete from playlist_track where playlist_id = ? and rowid not in
                (select min(rowid) from playlist_track where playlist_id = ? group by track_id)""",
            arrayOf(id, id)
        )
    }
}
