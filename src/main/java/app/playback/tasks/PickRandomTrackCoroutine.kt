/*
 * Uses a loaded queue to set the home screen's default cover from a random track. If no playlist
 * is current yet, it also makes the queue current and marks the app ready.
 */
package app.playback.tasks

import app.playback.tasks.PlaybackController.currentPlaylist
import app.fetch.Playlist
import app.home.HomeFragment
import com.at.BaseApplication
import java.util.Random

suspend fun pickRandomTrack(queue: Playlist) {
    if (!queue.isLoaded()) return

    if (!queue.tracks.isEmpty()) {
        val sourceList = queue.tracks

        // Pick a random track among the first 26 tracks of the queue
        var randomIndex = 0
        if (sourceList.isNotEmpty()) {
            // Caps the index at 25: a 10-track list draws from 0..9, and a 40-track list draws
            // from 0..25.
            val maxIndex = if (sourceList.size < 26) sourceList.size - 1 else 25
            if (maxIndex >= 0) {
                randomIndex = Random().nextInt(maxIndex + 1)
            }
        }
        HomeFragment.defaultCoverUrl = sourceList[randomIndex].displayName()
    }
    // This step runs for any loaded queue, even one with no tracks.
    if (currentPlaylist.isEmptyPlaylist()) {
        currentPlaylist = queue
        val observer = BaseApplication.lifecycleObserver
        // isReady is set before refresh() is called on the observer.
        BaseApplication.isReady = true
        observer.refresh()
    }
}
