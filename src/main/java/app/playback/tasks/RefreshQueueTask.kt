package app.playback.tasks

import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/** Stores the player's queue after a change to it, so it is there again after a restart. */
class RefreshQueueTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = saveQueue(activity, PlaybackController.currentPlaylist)
}
