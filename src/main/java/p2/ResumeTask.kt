package p2

import app.playback.tasks.PlaybackController
import com.at.MainActivity
import com.at.components.options.Options

/** Starts the queue again at its saved track and position, after the playback service had to restart. */
class ResumeTask(private val activity: MainActivity, kind: Int) : Runnable {
    override fun run() {
        val queue = PlaybackController.currentPlaylist
        if (queue.hasTracks()) PlaybackController.playPlaylist(queue, 1, Options.playlistPosition.coerceAtLeast(0), Options.positionMs)
        activity.updatePlaybackState()
    }
}
