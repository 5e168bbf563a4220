package app.feed

import atradio.app.R
import com.at.MainActivity
import app.fetch.Playlist

class ShowSearchResultsTask(
    private val activity: MainActivity,
    private val playlist: Playlist?,
    private val timeout: Long,
    private val bool: Boolean
) {
    fun run() {
        val title = activity.getString(R.string.search_results)
        activity.setToolbarTitle(title)
        activity.configureActionBar(true)
        val fragmentWeakReference = activity.createFragmentRef()
        val fragment = fragmentWeakReference.adapter
        fragment.searchState = playlist!!
        // Must follow the assignment above, since it sets the timeout on the new playlist.
        fragment.searchState.timeout = timeout
        fragment.isRefreshing = true
        fragment.isPlaylist = true
        fragment.isEditing = true
        fragment.showNoResultsIcon = true
        val mainActivity = MainActivity.currentTabFragment()
        // With no current fragment nothing is shown, yet isRunning is still cleared below.
        mainActivity?.showFragment(fragmentWeakReference, bool)
        ActionHelper.isBusy = false
    }
}
