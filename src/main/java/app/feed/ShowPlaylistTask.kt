/*
 * Opens a playlist screen for a track: it sets the toolbar, loads the playlist into a new
 * fragment's adapter flagged for refresh, and registers a type-0 ResultCallback for the load.
 * Invoked as a suspend lambda, it just calls run.
 */
package app.feed

import android.text.format.DateUtils
import com.at.MainActivity
import app.artist.Track
import app.download.AppUtils
import app.fetch.Playlist
import kotlinx.coroutines.CoroutineScope

class ShowPlaylistTask(
    private val activity: MainActivity,
    private val track: Track?,
    private val playlist: Playlist?,
    private val source: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    fun run() {
        // A null track or playlist throws here, before anything is shown.
        activity.setToolbarTitle(track!!.title)
        activity.configureActionBar(true)
        val fragment = activity.createFragmentRef()
        val adapter = fragment.adapter
        adapter.searchState = playlist!!
        adapter.searchState.endMarker = "end"
        adapter.searchState.setSource(source)
        adapter.isRefreshing = true
        // Offline the timeout is 11 hours (11 × 3,600,000 = 39,600,000 ms); online it is 0.
        adapter.searchState.timeout = (if (AppUtils.isOnline()) 0L else DateUtils.HOUR_IN_MILLIS * 11)
        adapter.isLoaded = false
        adapter.pendingLoad = ResultCallback(activity, track, 0)
        val host = MainActivity.currentTabFragment()
        host?.showFragment(fragment, true)
        ScreenOpenGuard.isBusy = false
    }
}
