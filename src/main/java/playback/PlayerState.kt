package playback

import app.playback.tasks.PlaybackController

object PlayerState {
    /** A queue is loaded, so the mini player has something to show. */
    fun isActive() = PlaybackController.currentPlaylist.hasTracks()
}
