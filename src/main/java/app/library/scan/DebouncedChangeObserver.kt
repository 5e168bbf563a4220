/*
 * Watches MediaStore changes and, once they stop for a moment, rebuilds an index of every audio
 * and video file it lists. A burst of onChange calls collapses into one run on the handler. run
 * queries audio and video on an IO coroutine and collects each file's folder, with all its
 * ancestor folders, into a fresh FileIndex. It then hands the path-to-track map to
 * MediaIndex.syncFiles. Afterwards, on the main thread, it posts a RefreshEvent and routes any
 * pending intent, but only while the current activity is alive.
 */
package app.library.scan

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import analytics.Analytics
import app.artist.Track
import app.download.AlbumArtCache
import app.download.ArtistInfo
import app.event.RefreshEvent
import app.playback.tasks.ErrorReporter
import app.share.IntentRouter
import s6.BottomSheetUtils
import com.at.BaseApplication
import media.MediaIndex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.File

class DebouncedChangeObserver(private val context: Context, private val refresher: MediaIndex, private val handler: Handler) : ContentObserver(handler), Runnable {
    // delay onChange() to avoid performing a flurry of calls
    override fun onChange(selfChange: Boolean) {
        // delay refresh
        handler.removeCallbacks(this)
        // Removing the pending run before reposting it means a scan happens only 500 ms after the
        // last change in a burst, so five changes 100 ms apart yield one rescan.
        handler.postDelayed(this, 500)
    }

    override fun run() {
        CoroutineScope(Dispatchers.IO).launch {
            // A new FileIndex is built on every run, so nothing from an earlier scan carries over.
            val fileIndex = FileIndex(context)
            withContext(Dispatchers.IO) {
                fileIndex.folders.clear()
                fileIndex.files.clear()
                val tracks = loadAudio()
                val videos = loadVideos()

                (tracks + videos).forEach { track ->
                    val folder = File(track.path).parent
                    if (folder != null) {
                        // add every ancestor folder of the track's folder
                        var filename = folder
                        do {
                            // Walks up one level per pass: "/storage/emulated/0/Music" adds
                            // "/storage/emulated/0", "/storage/emulated" and "/storage". The next
                            // cut yields "", which is skipped, and the loop ends because "" has no
                            // slash.
                            filename = filename.substring(0, filename.lastIndexOf("/"))
                            if (filename.length > 0) fileIndex.folders.add(filename)
                        } while (filename.contains("/"))
                        // The track's own folder is added last, and the TreeSet drops folders
                        // shared with other tracks.
                        fileIndex.folders.add(folder)
                    }
                    // Files are keyed by path, so if an audio and a video entry share a path, only
                    // the video, put last, remains.
                    fileIndex.files.put(track.path, track)
                }
            }
            Analytics.log(
                """
                    FileSystemObserverService: 
                        folders: ${fileIndex.folders.size} 
                        files: ${fileIndex.files.size}
                """
            )

            refresher.syncFiles(context, fileIndex.files)
            withContext(Dispatchers.Main) {
                val activity = BaseApplication.currentActivity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    EventBus.getDefault().post(RefreshEvent())
                    // A URI waiting in IntentRouter is routed only after the refresh event is
                    // posted and only while an activity is alive.
                    if (IntentRouter.pendingUri != Uri.EMPTY) {
                        IntentRouter.routeIntent()
                    }
                }
            }
        }
    }

    private suspend fun loadAudio(): ArrayList<Track> = withContext(Dispatchers.IO) {
        // On scoped storage the filter also admits audiobooks and drops rows marked trashed or
        // pending. Both variants require music or podcast and a non-empty title.
        val selection = (if (BottomSheetUtils.usesScopedStorage()) 
            ("(" + MediaStore.Audio.Media.IS_MUSIC + " != 0\n OR " + MediaStore.Audio.Media.IS_AUDIOBOOK + " = 1\n OR " + MediaStore.Audio.Media.IS_PODCAST + " = 1)\n AND is_trashed != 1\n AND is_pending != 1\n AND title != ''")
        else
            ("(" + MediaStore.Audio.Media.IS_MUSIC + " != 0\n OR " + MediaStore.Audio.Media.IS_PODCAST + " = 1)\n AND title != ''"))
        val cursor: Cursor? = try {
            context.contentResolver
                .query(
                    if (BottomSheetUtils.usesScopedStorage()) MediaStore.Audio.Media.getContentUri("external_primary")
                    else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaProjections.AUDIO_PROJECTION,
                    selection,
                    null,
                    MediaStore.Audio.Media.TITLE_KEY)
        } catch (se: SecurityException) {
            // A denied permission is reported and becomes a null cursor, so the method returns an
            // empty list instead of failing.
            ErrorReporter.reportError(se, true)
            null
        }

        withContext(Dispatchers.IO) {
            val result = ArrayList<Track>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns are read by position and must match the order of
                    // MediaProjections.AUDIO_PROJECTION.
                    val albumId = cursor.getLong(0)
                    val modified = cursor.getLong(4)
                    val albumArtUri = "content://media/external/audio/media/$albumId/albumart"
                    val track = Track(
                        path = cursor.getString(3) ?: "",
                        title = ArtistInfo.normalize(cursor.getString(1)),
                        artist = ArtistInfo.normalize(cursor.getString(7)),
                        album = ArtistInfo.normalize(cursor.getString(6)),
                        albumArtUri = albumArtUri,
                        dateAdded = cursor.getLong(2),
                        size = cursor.getLong(5),
                        modified = modified
                    )

                    track.albumArtPath = AlbumArtCache.getAlbumArtPath(context, albumId)
                    // Rows whose file no longer exists on disk are dropped, so stale MediaStore
                    // entries never reach the index.
                    if (File(track.path).exists())
                        result.add(track)
                } while (cursor.moveToNext())
            }
            cursor?.close()
            result
        }
    }

    private suspend fun loadVideos(): ArrayList<Track> = withContext(Dispatchers.IO) {
        try {
            // use closes the cursor even if reading throws, and rows come ordered by display name.
            context.contentResolver.query(
                if (BottomSheetUtils.usesScopedStorage()) MediaStore.Video.Media.getContentUri("external_primary")
                else MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaProjections.VIDEO_PROJECTION,
                null,
                null,
                MediaStore.Video.Media.DISPLAY_NAME
            ).use { video -> withContext(Dispatchers.IO) {
                val result = ArrayList<Track>()
                if (video != null && video.moveToFirst()) {
                    do {
                        // Columns are read by position and must match the order of
                        // MediaProjections.VIDEO_PROJECTION. Unlike audio, video files are not checked on
                        // disk.
                        val path = video.getString(3) ?: ""
                        val modified = video.getLong(4)
                        // The path doubles as displayName, and missing strings become empty rather
                        // than null.
                        val track = Track(
                            path = path,
                            title = video.getString(1) ?: "",
                            artist = video.getString(6) ?: "",
                            album = video.getString(5) ?: "",
                            displayName = path,
                            dateAdded = video.getLong(2),
                            size = video.getLong(7),
                            modified = modified)
                        result.add(track)
                    } while (video.moveToNext())
                }
                return@withContext result
            }}
        } catch (se: SecurityException) {
            // Without permission, videos are skipped with an empty list and nothing is reported,
            // while audio can still be indexed.
            ArrayList<Track>()
        }
    }
}
