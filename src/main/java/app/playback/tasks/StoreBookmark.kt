package app.playback.tasks

import app.artist.Track
import app.database.DatabaseFiles
import app.database.WriteTransaction
import app.playlist.fileName
import app.playlist.insertTracks
import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.withContext

/**
 * Stores a bookmark: [track] of the playlist [playlistId], to be played again from [positionMs].
 * The track also goes to the end of the bookmarks list, which the bookmarks screen shows.
 */
suspend fun storeBookmark(track: Track, positionMs: Long, playlistId: Long, activity: MainActivity) = withContext(DatabaseFiles.executor) {
    WriteTransaction(activity) {
        it.execSQL(
            "insert into bookmark (track_id, playlist_id, position_ms, created) values (?, ?, ?, ?)",
            arrayOf(track.fileName(), playlistId, positionMs, System.currentTimeMillis())
        )
        it.insertTracks(listOf(track))
    }()
    PlaylistRepository.addTrack(activity, track.fileName(), PlaylistRepository.fetchDefaultId(activity, 17), track.displayName())
}
