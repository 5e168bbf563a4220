/*
 * Opens the search results screen. It sets the toolbar and puts the playlist into a new fragment's
 * adapter with the given timeout plus the refreshing, playlist, editing and no-results flags. It
 * then shows the fragment in the current tab and clears the open guard.
 */
package app.feed

import atradio.app.R
import com.at.MainActivity
import app.fetch.Playlist

class ShowSearchResultsTask(
    private val activity: MainActivity,
    private val playlist: Playlist?,
    private val timeout: Long,
    private val addToBackStack: Boolean
) {
    fun run() {
        val title = activity.getString(R.string.search_results)
        activity.setToolbarTitle(title)
        activity.configureActionBar(true)
        val fragment = activity.createFragmentRef()
        val adapter = fragment.adapter
        // A null playlist throws here, so the guard below stays set.
        adapter.searchState = playlist!!
        adapter.searchState.timeout = timeout
        adapter.isRefreshing = true
        adapter.isPlaylist = true
        adapter.isEditing = true
        adapter.showNoResultsIcon = true
        val host = MainActivity.currentTabFragment()
        // With no current fragment nothing is shown, yet isBusy is still cleared below.
        host?.showFragment(fragment, addToBackStack)
        ScreenOpenGuard.isBusy = false
    }
}
