/*
 * Reconciles the track table with a path-keyed map of files found on the device. It reads the
 * local rows and takes the two set differences by path. It then inserts the tracks the table
 * lacks, deletes rows whose path is no longer known, and returns only the inserted tracks.
 */
package app.library.scan

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.artist.Track
import app.playback.tasks.ErrorReporter
import app.playlist.insertTracks
import java.util.TreeMap

/**
 * Syncs the track table with the files found on the device: inserts the
 * new ones, deletes the rows whose files are gone and returns the inserted tracks.
 */
suspend fun syncTrackTable(db: SQLiteDatabase, known: TreeMap<String, Track>): Map<String, Track> {

    // read the local tracks already in the table
    val existing = TreeMap<String, Track>()
    var cursor: Cursor? = null
    try {
        cursor = db.query(
            "track",
            arrayOf("file_name", "modified", "download_status"),
            "file_name like '/%'", null, null, null, "file_name")
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val track = Track()
                var index = cursor.getColumnIndex("file_name")
                track.path = if (!cursor.isNull(index)) cursor.getString(index) ?: "" else ""
                index = cursor.getColumnIndex("modified")
                track.modified = if (!cursor.isNull(index)) cursor.getLong(index) else 0
                index = cursor.getColumnIndex("download_status")
                track.downloadStatus = (if (!cursor.isNull(index)) cursor.getInt(index) else 0).toByte()
                existing[track.path] = track
            } while (cursor.moveToNext())
        }
    } finally {
        cursor?.let {if (!it.isClosed) it.close() }
    }
    // With known {a, b} and existing {b, c}, a is inserted and c is deleted. b is untouched even
    // if its modified time changed.
    val tracksToInsert = known - existing.keys
    val tracksToDelete = existing - known.keys
    // insert tracks
    db.insertTracks(tracksToInsert.values)
    if (tracksToDelete.keys.isNotEmpty()) {
        try {
            val deleteStatement = db.compileStatement("delete from track where file_name = ?")
            // One compiled statement is rebound for each path. If any execute throws, the error is
            // reported and the remaining deletions are skipped.
            deleteStatement.use { tracksToDelete.keys.forEach {
                deleteStatement.bindString(1, it)
                deleteStatement.execute()
            } }
        } catch (ex: Exception) {
            ErrorReporter.reportError(ex, true)
        }
    }
    return tracksToInsert
}
