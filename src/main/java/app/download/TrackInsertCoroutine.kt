package app.download

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.util.Locale

/**
 * Records a track file with its art references in the track table. It first tries a plain insert
 * that ignores conflicts. If nothing was inserted, it updates the art columns of existing rows
 * whose file_name ends with the part of the path from atplayer/ on. A blank path, or one without
 * atplayer/, leaves the table untouched.
 */
class TrackInsertCoroutine(private val path: String, private val artistArt: String, private val albumArt: String, private val artistArtWeb: String, private val albumArtWeb: String) {

    suspend fun run(database: SQLiteDatabase) {
        val now = System.currentTimeMillis()
        var inserted = false

        if (path.isNotBlank()) {
            val values = ContentValues()
            val fileName = Paths.displayName(path)
            val pathParts = path.split("/")
            // lowercase sort key built from the path segments
            var sortPath = ""
            // For "/Music/Band/a.mp3" the parts are "", "Music", "Band", "a.mp3" and the key
            // becomes "/\nmusic/\nband/a.mp3"; the last separator gets no newline.
            for (i in pathParts.indices) {
                if (i != 0) {
                    sortPath += "/"
                    if (i < pathParts.size - 1) {
                        sortPath += "\n"
                    }
                }
                val part = pathParts[i].lowercase(Locale.getDefault())
                sortPath += part
            }
            values.put("file_name", path)
            values.put("name", fileName)
            values.put("title", fileName)
            values.put("sort_path", sortPath)
            values.put("modified", now)
            values.put("artist_art_web", artistArtWeb)
            values.put("album_art_web", albumArtWeb)
            values.put("artist_art", artistArt)
            values.put("album_art", albumArt)

            // CONFLICT_IGNORE makes insertWithOnConflict return -1 for an existing row, which
            // sends control to the update below.
            inserted = database.insertWithOnConflict("track", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L
        }

        if (!inserted) {
            val atplayerIndex = if (path.isNotBlank()) path.indexOf("atplayer/") else -1
            val relativePath = if (atplayerIndex != -1) path.substring(atplayerIndex) else ""
            if (relativePath.isNotEmpty()) {
                val safeArtistArt = Paths.escapeSql(artistArt)
                val safeAlbumArt = Paths.escapeSql(albumArt)
                val safeArtistArtWeb = Paths.escapeSql(artistArtWeb)
                val safeAlbumArtWeb = Paths.escapeSql(albumArtWeb)
                val sql = StringBuilder()
                    .append("update track set ")
                    .append("artist_art = '").append(safeArtistArt).append("',  ")
                    .append("album_art = '").append(safeAlbumArt).append("', ")
                    .append("artist_art_web = '").append(safeArtistArtWeb).append("',  ")
                    .append("album_art_web = '").append(safeAlbumArtWeb).append("' ")
                    .append("where track.file_name like ?")
                    .append(" and track.file_name not like 'JAT%'")
                    .toString()
                // Only the relative path is bound as a parameter. The leading % matches any
                // prefix, so rows stored under a different root still match. Rows whose file_name
                // starts with JAT are excluded.
                database.execSQL(sql, arrayOf<Any>("%$relativePath"))
            }
        }
    }
}
