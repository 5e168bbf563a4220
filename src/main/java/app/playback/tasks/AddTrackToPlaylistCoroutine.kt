/*
 * Adds a track to a playlist, creates a new playlist holding it, or removes it from a player
 * queue, choosing the case from the fields of the given PlaylistItem. Database work runs on the
 * shared executor inside a transaction. Toasts, genre tagging and the last-modified playlist
 * options follow on the caller's context.
 */
package app.playback.tasks

import android.content.Context
import android.widget.Toast
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options
import app.artist.Track
import app.database.DatabaseFiles.executor
import app.database.TransactionAction
import app.database.WriteTransaction
import app.download.DensityUtils
import app.playlist.fileName
import app.playlist.ui.PlaylistItem
import app.repository.PlaylistRepository
import app.ui.listeners.ToastUtils
import kotlinx.coroutines.withContext

suspend fun addTrackToPlaylist(activity: MainActivity, track: Track, playlist: PlaylistItem) {
    val playlistTitle = playlist.newPlaylistName
    // A non-blank newPlaylistName takes precedence over id. insertPlaylistTrack creates the
    // playlist and its first row, and the function then returns with no toast and no Options
    // update.
    if (!playlistTitle.isBlank()) {
        withContext(executor) {
            TransactionAction(activity) {
                insertPlaylistTrack(it, track, playlist)
            }()
        }
        return
    }

    // An id of -1 with a playerQueueId other than -1 means removing the track from that queue,
    // matched by track.id. When both are -1, nothing happens.
    if (playlist.id == -1L) {
        val playerQueueId = playlist.playerQueueId
        if (playerQueueId != -1L) {
            val trackId = track.id
            val playlistName = playlist.name
            withContext(executor) {
                WriteTransaction(activity) {
                    PlaylistRepository.removeTrack(it, trackId, playerQueueId)
                }()
            }
            ToastUtils.showToast(
                activity,
                Toast.LENGTH_SHORT,
                String.format(
                    activity.getString(R.string.removed_from),
                    playlistName
                )
            )
        }
        return
    }

    // prepareTrack runs in its own write transaction. addTrack is then called with the activity
    // rather than a database handle, outside the executor block.
    withContext(executor) {
        WriteTransaction(activity) {
            PlaylistRepository.prepareTrack(it, track)
        }()
    }
    val playlistId = playlist.id
    // The id handed to addTrack is the track's file name, not track.id.
    val trackId = track.fileName()
    val trackTitle = track.displayName()
    val playlistName = playlist.name
    PlaylistRepository.addTrack(
        activity,
        trackId,
        playlistId,
        trackTitle
    )
    ToastUtils.showToast(
        activity,
        Toast.LENGTH_SHORT,
        String.format(
            activity.getString(R.string.added_to),
            localizedPlaylistName(activity, playlistName)
        )
    )
    MainActivity.addGenreTag(activity, playlistName, track)
    // Both Options values are recorded only on this add path.
    Options.lastModifiedPlaylistId = playlistId
    Options.lastModifiedPlaylistName = playlistName
}

/** The playlist [name] as the user reads it. */
private fun localizedPlaylistName(context: Context, name: String) = DensityUtils.displayTitle(context, name)
