package app.library.scan

import android.content.Context
import app.artist.Track
import app.database.DatabaseFiles
import app.database.TransactionAction
import media.MediaIndex
import java.util.TreeMap
import kotlinx.coroutines.withContext

/** Brings the track table in line with [files], the media files found on the device by path. */
suspend fun MediaIndex.syncFiles(context: Context, files: TreeMap<String, Track>) = withContext(DatabaseFiles.executor) {
    TransactionAction(context) { syncTrackTable(it, files) }()
}
