package app.feed

import com.at.MainActivity
import app.artist.Track
import app.download.AppUtils
import app.fetch.Playlist
import kotlinx.coroutines.CoroutineScope

class ShowPlaylistTask(
    private val activity: MainActivity,
    private val track: Track?,
    private val playlist: Playlist?,
    private val dataObj: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    fun run() {
        activity.setToolbarTitle(track!!.title)
        activity.configureActionBar(true)
        val fragmentWeakReference = activity.createFragmentRef()
        val fragment = fragmentWeakReference.adapter
        fragment.searchState = playlist!!
        fragment.searchState.endMarker = "end"
        fragment.searchState.setSource(dataObj)
        fragment.isRefreshing = true
        // Online uses a zero timeout; offline uses a fixed nonzero one.
        fragment.searchState.timeout = (if (AppUtils.isOnline()) 0L else 39600000L)
        fragment.isLoaded = false
        // Type 0 makes the callback treat track as a Track and move it into the playlist later.
        fragment.pendingLoad = ResultCallback(activity, track, 0)
        val fragment2 = MainActivity.currentTabFragment()
        fragment2?.showFragment(fragmentWeakReference, true)
        ActionHelper.isBusy = false
    }
}
