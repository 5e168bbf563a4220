/*
 * Saves a bookmark for the track at the current playlist position, together with the stored play
 * position and playlist id. The write runs on the IO dispatcher.
 */
package app.playback.tasks

import app.playback.tasks.PlaybackController.currentPlaylist
import com.at.MainActivity
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun bookmarkCurrentTrack(activity: MainActivity) {
    // The track and both Options values are read on the caller's context before switching
    // dispatchers.
    val track = currentPlaylist.tracks[Options.playlistPosition]
    val positionMs = Options.positionMs
    val playlistId = Options.playlistId
    withContext(Dispatchers.IO) {
        storeBookmark(track, positionMs, playlistId, activity)
    }
}
