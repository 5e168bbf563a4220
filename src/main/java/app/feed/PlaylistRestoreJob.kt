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

class PlaylistRestoreJob(private val player: SearchResultsAdapter) {

    /**
     * Saves the search state, then on radio pages realigns the stored playlist position. isLoading
     * is reset in finally, even if a step throws or the coroutine is cancelled.
     */
    suspend fun run() {
        try {
            val ctx = player.fragment.context
            // A null context means the fragment is detached. The save is skipped, but the
            // remaining steps still run.
            if (ctx != null) {
                val state = player.searchState
                withContext(DatabaseFiles.executor) {
                    TransactionAction(
                        ctx,
                        WriteDatabaseCoroutine(player)
                    )()
                }
            }

            if (player.isRadioPage) {
                player.currentTrack?.let { current ->
                    val idx = withContext(Dispatchers.IO) {
                        FindFirstMatchingIndex(
                            player.searchState.tracks, current
                        ).run()
                    }
                    // An index of -1 means no match, so the stored position is kept. The position
                    // is written only when it changes.
                    if (idx != -1 && Options.playlistPosition != idx) {
                        Options.playlistPosition = idx
                    }
                    // Clamps to the last track, e.g. 5 tracks with position 7 gives 4. An empty
                    // list is skipped because size - 1 would be -1.
                    if (player.searchState.tracks.isNotEmpty() &&
                        Options.playlistPosition >= player.searchState.tracks.size
                    ) {
                        Options.playlistPosition = player.searchState.tracks.size - 1
                    }
                }
                PlaybackController.refreshPlaylist(player.searchState)
                EventBus.getDefault().post(
                    PlaylistRestoredEvent(
                        player.searchState, player
                    )
                )
            }

            // The position coroutine always runs on Main.
            withContext(Dispatchers.Main) {
                player.playlistPositionCoroutine()
            }
        } finally {
            player.isLoading = false
        }
    }
}
