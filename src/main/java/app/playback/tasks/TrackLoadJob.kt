package app.playback.tasks

import app.artist.Track
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads [track] into the player again: at its place in the queue, or as the queue when it is not in it. */
fun TrackLoadJob(activity: MainActivity, track: Track): suspend CoroutineScope.() -> Unit = {
    val index = PlaybackController.currentPlaylist.tracks.indexOfFirst { it.key() == track.key() }
    withContext(Dispatchers.Main) {
        val service = PlayerService.instance
        if (index >= 0 && service != null) service.playAt(index, Options.positionMs)
        else PlaybackController.play(track, 1, 0, 0L)
        activity.displayTrack(track)
    }
}
