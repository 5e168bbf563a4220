/*
 * Refreshes an initialized adapter. If a position restore is requested, a saved
 * Options.playlistPosition exists and tracks are present, it asks the player service to play that
 * position.
 */
package app.feed

import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService

import app.player.PlayPositionTask
import app.playback.tasks.PlaybackController

suspend fun SearchResultsAdapter.playlistPositionCoroutine() {
    if (isInitialized) {
        handler.post(AdapterRefreshTask(this, 4))
    }
    
    if (shouldRestorePosition && Options.playlistPosition != -1 && !searchState.tracks.isEmpty()) {
        val activity = BaseApplication.mainActivity
        val position = Options.playlistPosition
        
        val isPlaying = PlaybackController.current().isPlaying()
        
        // The position is posted only while playback is running or the controller reports ready
        // for the main activity.
        if (isPlaying || PlaybackController.isReady(activity)) {
            Options.playlistPosition = position
            // Without a PlayerService instance, nothing is posted.
            if (PlayerService.instance != null) {
                PlayerService.handler.post(PlayPositionTask(position))
            }
        }
    }
}
