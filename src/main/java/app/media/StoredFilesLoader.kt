package app.media

import android.database.sqlite.SQLiteDatabase
import app.browser.FileItem
import app.browser.FileType
import java.io.File

/** Reads the library for the folder browser ([kind] 2): the stored files on the device, as entries. */
@Suppress("UNUSED_PARAMETER")
class StoredFilesLoader(kind: Int) : suspend (SQLiteDatabase) -> ArrayList<FileItem> {
    override suspend fun invoke(db: SQLiteDatabase): ArrayList<FileItem> {
        val items = ArrayList<FileItem>()
        db.rawQuery("select id, file_name from track where file_name like '/%' order by file_name", null).use {
            while (it.moveToNext()) {
                val path = it.getString(1)
                items.add(FileItem(File(path).name, path, FileType.FILE).apply { trackId = it.getString(0) })
            }
        }
        return items
    }
}
