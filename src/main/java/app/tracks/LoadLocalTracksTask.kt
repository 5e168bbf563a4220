package app.tracks

import android.content.Context
import android.provider.MediaStore.Audio.Media
import app.artist.Track
import app.fetch.Playlist
import kotlinx.coroutines.CoroutineScope

/**
 * Fills [playlist] with the music on the device. When [sorted], it comes in the local tracks order
 * [order]: title A to Z (1, 3) or Z to A (2, 4), newest (7) or oldest (8) first; otherwise, and for
 * any other order, as the media store lists it.
 */
class LoadLocalTracksTask(
    private val order: Int,
    private val context: Context,
    private val playlist: Playlist,
    private val sorted: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val sortOrder = if (!sorted) null else when (order) {
            1, 3 -> Media.TITLE + " COLLATE NOCASE"
            2, 4 -> Media.TITLE + " COLLATE NOCASE DESC"
            7 -> Media.DATE_ADDED + " DESC"
            8 -> Media.DATE_ADDED
            else -> null
        }
        val projection = arrayOf(Media.DATA, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.DATE_ADDED)
        context.contentResolver.query(Media.EXTERNAL_CONTENT_URI, projection, Media.IS_MUSIC + " != 0", null, sortOrder)?.use {
            while (it.moveToNext()) {
                playlist.tracks.add(
                    Track(
                        path = it.getString(0) ?: "", title = it.getString(1) ?: "", artist = it.getString(2) ?: "",
                        album = it.getString(3) ?: "", dateAdded = it.getLong(4),
                    ).apply { url = path }
                )
            }
        }
    }
}
