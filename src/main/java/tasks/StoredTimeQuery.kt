package tasks

import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.internal.Ref

/** Reads when the feed at [url] was stored into [timestamp] (left as it is when not stored) and returns it. */
class StoredTimeQuery(private val url: String, private val timestamp: Ref.LongRef) : suspend (SQLiteDatabase) -> Long {
    override suspend fun invoke(db: SQLiteDatabase): Long {
        db.rawQuery("select modified from track where url = ?", arrayOf(url)).use {
            if (it.moveToFirst()) timestamp.element = it.getLong(0)
        }
        return timestamp.element
    }
}
