/*
 * Finishes restoring an adapter's playlist. It runs a database write transaction on the database
 * executor. For radio pages only, it then realigns the saved playback position to the current
 * track, refreshes playback and posts a restored event. Last, it updates the position on the main
 * thread.
 */
package app.feed

import app.artist.FindFirstMatchingIndex
import app.database.DatabaseFiles
import app.database.TransactionAction
import app.events.PlaylistRestoredEvent
import app.playback.tasks.PlaybackController
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class PlaylistRestoreJob(private val adapter: SearchResultsAdapter) {

    suspend fun run() {
        try {
            val context = adapter.fragment.context
            // A null context skips only the database step.
            if (context != null) {
                withContext(DatabaseFiles.executor) {
                    TransactionAction(
                        context,
                        WriteDatabaseCoroutine(adapter)
                    )()
                }
            }

            if (adapter.isRadioPage) {
                adapter.currentTrack?.let { current ->
                    val index = withContext(Dispatchers.IO) {
                        FindFirstMatchingIndex(
                            adapter.searchState.tracks, current
                        ).run()
                    }
                    // Index -1 means no match, so the position is kept. If the current track is
                    // found at 3 while the position is 5, the position becomes 3.
                    if (index != -1 && Options.playlistPosition != index) {
                        Options.playlistPosition = index
                    }
                    // Clamps positions past the end: with 4 tracks, position 6 becomes 3. An empty
                    // list is left alone.
                    if (adapter.searchState.tracks.isNotEmpty() &&
                        Options.playlistPosition >= adapter.searchState.tracks.size
                    ) {
                        Options.playlistPosition = adapter.searchState.tracks.size - 1
                    }
                }
                PlaybackController.refreshPlaylist(adapter.searchState)
                EventBus.getDefault().post(
                    PlaylistRestoredEvent(
                        adapter.searchState, adapter
                    )
                )
            }

            withContext(Dispatchers.Main) {
                adapter.playlistPositionCoroutine()
            }
        } finally {
            // Cleared even if a step throws or is cancelled.
            adapter.isLoading = false
        }
    }
}
