/*
 * Rewrites the saved play queue on the database executor: the old queue rows are deleted, the
 * tracks are added, then each is linked by its list position.
 */
package app.playback.tasks

import app.artist.Track
import app.database.DatabaseFiles
import app.database.TransactionAction
import app.playlist.fileName
import app.playlist.insertTracks
import com.at.MainActivity
import kotlinx.coroutines.withContext

/** Replaces the stored play queue with [tracks], in their order. */
suspend fun saveQueueToDatabase(activity: MainActivity, tracks: List<Track>) = withContext(DatabaseFiles.executor) {
    // The trailing () runs the built action at once, inside this executor context.
    TransactionAction(activity) { db ->
        db.delete("queue", null, null)
        // This must come before the queue inserts: each queue row selects its track id by
        // file_name, so a track missing from the track table would get no queue row.
        db.insertTracks(tracks)
        tracks.forEachIndexed { position, track ->
            db.execSQL("insert into queue (position, track_id) select ?, id from track where file_name = ?", arrayOf(position, track.fileName()))
        }
    }()
}
