package app.download

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.artist.Track
import java.io.File
import java.net.URLConnection

/**
 * The media store's side of the files the app keeps: album art paths of scanned albums, and the
 * entries that make copied files visible to other apps.
 */
object AlbumArtCache {
    /** A media store entry being written; [uri] is Uri.EMPTY when none could be made. */
    class PendingMedia(val uri: Uri)

    /** The album art file of the album [albumId] as the media store knows it, or "". */
    @Suppress("DEPRECATION")
    fun getAlbumArtPath(context: Context, albumId: Long): String = try {
        context.contentResolver.query(
            ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId),
            arrayOf(MediaStore.Audio.Albums.ALBUM_ART), null, null, null
        )?.use { if (it.moveToFirst()) it.getString(0) ?: "" else "" } ?: ""
    } catch (e: SecurityException) {
        ""
    }

    /** Registers the file [track] was copied to ([Track.id]) before scoped storage. */
    @Suppress("DEPRECATION")
    fun save(context: Context, track: Track, title: String, displayName: String) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, track.id)
        values.put(MediaStore.MediaColumns.TITLE, title)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(track.id))
        context.contentResolver.insert(collection(isVideo(track.id)), values)
    }

    /**
     * Makes a pending media store entry for the file at [path] (audio when [isMusic], else video),
     * to be written through its uri and then published with [attach].
     */
    fun prepare(context: Context, path: String, artist: String, title: String, album: String, isMusic: Boolean): PendingMedia {
        val file = File(path)
        val root = Environment.getExternalStorageDirectory().path
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, (file.parent ?: "").removePrefix(root).trim('/'))
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist)
        values.put(MediaStore.MediaColumns.TITLE, title)
        values.put(MediaStore.Audio.AudioColumns.ALBUM, album)
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        return PendingMedia(context.contentResolver.insert(collection(!isMusic), values) ?: Uri.EMPTY)
    }

    /** Publishes the entry written through [media]. */
    fun attach(context: Context, media: PendingMedia) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        context.contentResolver.update(media.uri, values, null, null)
    }

    private fun isVideo(path: String) = URLConnection.guessContentTypeFromName(path)?.startsWith("video") == true

    private fun collection(video: Boolean) =
        if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
}
