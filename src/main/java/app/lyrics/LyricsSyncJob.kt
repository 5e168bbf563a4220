package app.lyrics

import androidx.appcompat.app.AppCompatActivity
import app.artist.Track
import app.database.DatabaseFiles
import app.database.WriteTransaction
import app.playlist.fileName
import h7.SaveLyricsQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncLyrics(activity: AppCompatActivity, track: Track, lyricsText: String) {
    // A track with no key skips the database write, but the UI update below still runs.
    if (track.fileName().isNotEmpty()) {
        // withContext suspends until the write completes, so it always finishes before the UI
        // update.
        withContext(
            DatabaseFiles.executor,
            { WriteTransaction(activity, SaveLyricsQuery(track.fileName(), lyricsText))() }
        )
    }
    withContext(Dispatchers.Main) { applyLyricsUpdate(activity, track, lyricsText) }
}
