/*
 * Imports a media Uri left pending by IntentRouter. It resolves the Uri to a path, rejects
 * anything that is not audio or video, and scans the path into a new Playlist. When the scan finds
 * no tracks, it copies the file into the app's audio or video directory and saves a Track for it.
 * The resulting playlist, with the previously playing tracks appended, goes to PlaybackController
 * and the activity, and the first track is then shown through LandscapeSwitcher. Database work
 * runs on DatabaseFiles.executor, and a failed copy cancels the toast and returns without playing.
 */
package app.share

import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.widget.Toast
import analytics.Analytics
import app.artist.Track
import app.blocks.ScanPlaylistBlock
import app.blocks.TrackSaveBlock
import app.database.DatabaseFiles
import app.database.StateUpdater
import app.database.WriteTransaction
import app.download.AlbumArtCache
import app.download.ArtistInfo
import app.download.MediaFiles
import app.fetch.Playlist
import app.playback.tasks.ErrorReporter
import app.playback.tasks.PlaybackController
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.AtEmptyUriException
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class ImportSharedMedia(private val activity: MainActivity) {

    suspend fun run() {
        val uri = IntentRouter.pendingUri
        // The pending Uri is cleared before the empty check, so a later run does not import the
        // same share again.
        IntentRouter.pendingUri = Uri.EMPTY
        if (uri == Uri.EMPTY) {
            return
        }

        var fileSource = ""
        val path = MediaFiles.resolvePath(activity, uri)
        if (path.isNotBlank()) {
            fileSource = Regex("content://([^/]*)/").find(uri.toString())?.groupValues?.get(1) ?: ""
            fileSource = fileSource.replace(".", "_")
            // check mime type
            val mime = MediaFiles.mimeType(path)
            var isMusic = MediaFiles.mimeType(path).startsWith("audio")
            val isVideo = MediaFiles.mimeType(path).startsWith("video")
            // Only mime types starting with "audio" or "video" pass; every other type is logged
            // with its source and origin and then dropped.
            val isSupportedFile = isMusic || isVideo
            if (!isSupportedFile) {
                ToastUtils.showToast(activity, R.string.app_supports_audio_video_files_only, Toast.LENGTH_LONG)
                val params: Array<Array<String>> = arrayOf(
                    arrayOf("content_type", mime),
                    arrayOf("source", fileSource),
                    arrayOf("origin", uri.toString())
                )
                Analytics.logEvent("share_from_not_supported", *params)
                return
            }
            val playlist = Playlist()
            // scan the shared path into the playlist
            withContext(DatabaseFiles.executor) {
                StateUpdater(
                    activity,
                    state = ScanPlaylistBlock(playlist, File(path).absolutePath)
                ).run()
            }

            // nothing found by the scan: copy the file and create a track
            if (playlist.tracks.isEmpty()) {
                // The destination is the audio or video directory, chosen by the mime check, plus
                // the sanitized source path.
                val baseDir = if (isMusic) MediaFiles.audioDir.value else MediaFiles.videoDir.value
                val file = MediaFiles.fileFor(baseDir + ArtistInfo.sanitize(path))

                // Copy file -- media
                val track = Track()
                // The track id is the destination file path, and mediaType is "v" for video and
                // empty for audio.
                track.id = file.absolutePath
                track.album = ""
                track.priority = 20
                track.mediaType = if (isMusic) "" else "v"
                track.path = path
                track.title = ""
                playlist.tracks.add(track)

                var hasCopyFile = false
                // Below API 29, bytes are read from a read-only descriptor on the shared Uri and
                // written straight into the destination file.
                if (Build.VERSION.SDK_INT < 29) {
                    var fis: FileInputStream? = null
                    var fos: FileOutputStream? = null
                    var pfd: ParcelFileDescriptor? = null
                    try {
                        pfd =
                            activity.contentResolver.openFileDescriptor(uri, "r")
                        if (pfd != null) {
                            fis = FileInputStream(pfd.fileDescriptor)
                            fos = FileOutputStream(file)
                            MediaFiles.copyStream(fis, fos)
                        }
                        hasCopyFile = true
                    } catch (e: IOException) {
                        hasCopyFile = false
                        ErrorReporter.reportError(e, false)
                    } finally {
                        // All three handles are closed in finally whether or not the copy threw.
                        closeQuietly(fis)
                        closeQuietly(fos)
                        closeQuietly(pfd)
                    }
                    if (hasCopyFile) {
                        // Album art is saved only after a copy that did not throw.
                        AlbumArtCache.save(activity, track, track.title, track.buildDisplayName())
                    }
                } else {
                    // API 29 and later: write through a content Uri
                    val target = file.absolutePath ?: ""
                    // On API 29 and later, prepare supplies the Uri to write to; an empty Uri is
                    // reported with the source, target and media kind, and the import stops.
                    val uris = AlbumArtCache.prepare(activity, target, track.artist, track.title, track.title, isMusic)
                    if (uris.uri == Uri.EMPTY) {
                        ErrorReporter.reportError(
                            AtEmptyUriException(), true, arrayOf(
                            arrayOf("fromUri", uri.toString()),
                            arrayOf("toFile", file.absolutePath),
                            arrayOf("isMusic", isMusic.toString()))
                        )
                        ToastUtils.cancel()
                        return
                    }
                    // A null stream from the resolver ends the import after cancelling the toast.
                    val outputStream =
                        activity.contentResolver.openOutputStream(uris.uri) ?: run {
                            ToastUtils.cancel()
                            return
                        }
                    outputStream.use {
                        hasCopyFile =
                            MediaFiles.writeTo(activity, uri, it as FileOutputStream)
                        if (hasCopyFile) {
                            // Art is attached only when writeTo reports success.
                            AlbumArtCache.attach(activity, uris)
                        }
                    }
                }
                // check if we had issues copying media over into our directory
                if (!hasCopyFile) {
                    ToastUtils.cancel()
                    return
                }

                // save the new track
                withContext(DatabaseFiles.executor) {
                    // The Track is saved only after a successful copy, on the database executor.
                    WriteTransaction(activity, TrackSaveBlock(track))()
                }
            }

            // play lets start playing this first one
            if (playlist.tracks.isNotEmpty()) {
                // The first track is taken before the earlier queue is appended, so
                // LandscapeSwitcher shows the imported item.
                val first = playlist.tracks[0]
                // get what the user was listening to previously
                val previousTracks: MutableList<Track> = PlaybackController.currentPlaylist.tracks
                if (previousTracks.isNotEmpty()) {
                    // The earlier queue goes after the imported tracks: imported [A] with queue
                    // [X, Y] becomes [A, X, Y].
                    playlist.tracks.addAll(previousTracks)
                }

                // play the new playlist
                PlaybackController.playPlaylist(playlist, 1, 0, 0L)
                activity.loadPlaylist(playlist)
                // LandscapeSwitcher changes activity UI state, so it runs on the main dispatcher.
                withContext(Dispatchers.Main) {
                    LandscapeSwitcher(activity, first).run()
                }
            }
            // The event is named by fileSource and is reached only by supported files that did not
            // stop on a copy failure.
            Analytics.trackEvent("share_from_$fileSource")
        }
    }

    // closes, rethrowing runtime exceptions and ignoring the others
    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: RuntimeException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }
}
