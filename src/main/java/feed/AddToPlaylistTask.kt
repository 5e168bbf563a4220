package feed

import app.feed.PlayerFragment
import app.playback.tasks.PlaybackController
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Offers to add the current track to a playlist, while [fragment]'s list is shown. */
fun AddToPlaylistTask(activity: MainActivity, fragment: PlayerFragment): suspend CoroutineScope.() -> Unit = {
    withContext(Dispatchers.Main) {
        if (fragment.isAdded) activity.addTrackToPlaylist(PlaybackController.currentTrack())
    }
}
