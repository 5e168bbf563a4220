/*
 * Writes the tracks of the given queue to the database on the IO dispatcher. The track list is
 * read on the caller's context before the switch.
 */
package app.playback.tasks

import app.fetch.Playlist
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveQueue(activity: MainActivity, queue: Playlist) {
    val tracks = queue.tracks
    withContext(Dispatchers.IO) {
        saveQueueToDatabase(activity, tracks)
    }
}
