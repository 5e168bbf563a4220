package app.library.scan

import android.content.Context
import app.artist.Track
import java.util.TreeMap
import java.util.TreeSet

/**
 * Holds the tracks and folders that will be synced with
 * the database.
 */
class FileIndex(val context: Context) {
    /**
     * Sorted sets, so folders and paths are unique and kept in order.
     */
    val folders: TreeSet<String> = TreeSet<String>()
    val files: TreeMap<String, Track> = TreeMap<String, Track>()
}
