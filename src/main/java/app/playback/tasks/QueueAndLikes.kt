package app.playback.tasks

import androidx.lifecycle.lifecycleScope
import app.artist.Track
import com.at.BaseApplication
import kotlinx.coroutines.launch

/** What follows changes to the queue and to liked tracks. */
object QueueAndLikes {
    /** Saves the changed queue, in the main activity's scope. */
    fun notifyQueueChanged() {
        val activity = BaseApplication.mainActivity ?: return
        activity.lifecycleScope.launch { saveQueue(activity, PlaybackController.current) }
    }

    fun refresh() = notifyQueueChanged()

    fun isFavorite(track: Track) = track.isFavorite()

    /** Adds [track] to the liked list under [key] of this run, or takes it out when it is there. */
    @Suppress("UNCHECKED_CAST")
    fun toggleLike(track: Track, key: String) {
        val liked = BaseApplication.propertyCache.getOrPut(key) { ArrayList<Track>() } as MutableList<Track>
        if (!liked.removeAll { it.id == track.id }) liked.add(track)
    }
}
