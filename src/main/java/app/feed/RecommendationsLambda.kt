/*
 * Appends a playlist's tracks to the adapter on the main thread, then refreshes playback from the
 * adapter's search state and shows a short confirmation toast.
 */
package app.feed

import android.content.Context
import android.widget.Toast
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import app.ui.listeners.ToastUtils
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecommendationsLambda(
    private val adapter: SearchResultsAdapter,
    private val playlist: Playlist,
    private val context: Context,
) {

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    suspend fun run() {
        val toAdd = playlist.tracks
        withContext(Dispatchers.Main) {
            AddTracksCoroutine(adapter, toAdd).run()
        }
        // Runs only after the main-thread add has returned.
        PlaybackController.refreshPlaylist(adapter.searchState)
        ToastUtils.showToast(context, R.string.recommendations_added, Toast.LENGTH_SHORT)
    }
}
