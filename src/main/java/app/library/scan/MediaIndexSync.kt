package app.library.scan

import android.content.Context
import app.artist.Track
import app.database.DatabaseFiles
import app.database.TransactionAction
import com.at.components.options.Options
import media.MediaIndex
import java.util.TreeMap
import kotlinx.coroutines.withContext

/** Brings the track table in line with [files], the media files found on the device by path, less those the user ignored. */
suspend fun MediaIndex.syncFiles(context: Context, files: TreeMap<String, Track>) = withContext(DatabaseFiles.executor) {
    val ignored = Options.ignoredPaths
    files.keys.removeAll { path -> ignored.any { path == it || path.startsWith("$it/") } }
    TransactionAction(context) { syncTrackTable(it, files) }()
}
