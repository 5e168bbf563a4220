/*
 * Runs as a suspend function on a coroutine scope. It first writes the playlist inside a database
 * transaction. It then shows a notification only when the playlist has a track and launch is set.
 */
package tasks

import android.content.Context
import app.artist.Track
import app.database.TransactionAction
import app.download.NotificationHelper
import app.fetch.Playlist
import app.repository.PlaylistRepository
import kotlinx.coroutines.CoroutineScope

/** Stores the refreshed [playlist] and, when [launch], tells the user about its newest track. */
class FinishNotifier(
    private val context: Context,
    private val playlist: Playlist,
    private val launch: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        TransactionAction(context) { PlaylistRepository.writePlaylist(it, playlist) }()
        // The first track is the one announced; an empty playlist is still stored but shows no
        // notification.
        val newest = playlist.tracks.firstOrNull() ?: return
        if (launch) NotificationHelper.show(context, Track(title = playlist.title), newest.buildDisplayName(), playlist.thumbnail)
    }
}
