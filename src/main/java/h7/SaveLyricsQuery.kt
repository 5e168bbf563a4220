package h7

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/** Stores [lyrics] on the stored track [key] (its file_name). */
class SaveLyricsQuery(private val key: String, private val lyrics: String) : suspend (SQLiteDatabase) -> Int {
    override suspend fun invoke(db: SQLiteDatabase) =
        db.update("track", ContentValues().apply { put("lyrics", lyrics) }, "file_name = ?", arrayOf(key))
}
