package app.playback.tasks

import app.database.DatabaseFiles
import app.database.WriteTransaction
import com.at.MainActivity
import kotlinx.coroutines.withContext

/** Stores a bookmark: the track [trackId] of the playlist [playlistId], to be played again from [positionMs]. */
suspend fun playTrackAt(trackId: String, positionMs: Long, playlistId: Long, activity: MainActivity) = withContext(DatabaseFiles.executor) {
    WriteTransaction(activity) {
        it.execSQL(
            "insert into bookmark (track_id, playlist_id, position_ms, created) values (?, ?, ?, ?)",
            arrayOf(trackId, playlistId, positionMs, System.currentTimeMillis())
        )
    }()
}
