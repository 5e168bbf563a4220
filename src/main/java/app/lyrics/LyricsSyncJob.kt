package app.lyrics

import androidx.appcompat.app.AppCompatActivity
import app.artist.Track
import app.database.DatabaseFiles
import app.database.WriteTransaction
import app.playlist.fileName
import h7.SaveLyricsQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LyricsSyncJob(activity: AppCompatActivity, track: Track, lyricsUrl: String) {
    // A track with no key skips the database write, but the UI update below still runs.
    if (track.fileName().isNotEmpty()) {
        // withContext suspends until the write completes, so it always finishes before the UI
        // update.
        withContext(
            DatabaseFiles.executor,
            { WriteTransaction(activity, SaveLyricsQuery(track.fileName(), lyricsUrl))() }
        )
    }
    withContext(Dispatchers.Main) { LyricsUpdateJob(activity, track, lyricsUrl) }
}
