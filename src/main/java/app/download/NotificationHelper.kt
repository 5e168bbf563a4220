package app.download

import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.artist.Track
import atradio.app.R
import java.io.File
import java.io.IOException

/** Notifications of finished downloads, and the media-store entries downloaded pictures go to. */
object NotificationHelper {
    private const val CHANNEL = "downloads"

    /** A media-store entry being written; it stays pending until [finishMediaEntry]. */
    class MediaEntry(val uri: Uri)

    /** A pending picture entry for the file at [path] on the shared storage. */
    fun createMediaEntry(context: Context, path: String): MediaEntry {
        val file = File(path)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, file.parent.orEmpty().removePrefix(Environment.getExternalStorageDirectory().path).trim('/'))
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        return MediaEntry(uri ?: throw IOException("No media entry for $path"))
    }

    fun finishMediaEntry(context: Context, entry: MediaEntry) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        context.contentResolver.update(entry.uri, values, null, null)
    }

    /** Tells that [track] was downloaded: its title, [text] below, and the picture at [image] when that is a web address. */
    fun show(context: Context, track: Track, text: String, image: String) {
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.download)).build()
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_file_download_24)
            .setContentTitle(track.title)
            .setContentText(text)
            .setAutoCancel(true)
        if (image.startsWith("http")) {
            val bytes = MediaFetcher.sharedClient.downloadBytes(image)
            notification.setLargeIcon(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        }
        manager.notify(track.key().hashCode(), notification.build())
    }
}
