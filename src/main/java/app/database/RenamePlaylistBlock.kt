/*
 * A database block that renames one playlist row, chosen by its id.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/** Renames the playlist [id] to [name]. */
class RenamePlaylistBlock(private val id: Long, private val name: String) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        // An id with no row matches nothing, so nothing changes.
        db.update("playlist", ContentValues().apply { put("name", name) }, "id = ?", arrayOf(id.toString()))
    }
}
