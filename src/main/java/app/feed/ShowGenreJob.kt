/*
 * Opens a genre list screen: it titles the toolbar and gives a new list fragment the playlist as
 * its search state.
 */
package app.feed

import android.text.format.DateUtils
import app.fetch.Playlist
import com.at.MainActivity

class ShowGenreJob(
    private val activity: MainActivity,
    private val title: String,
    private val station: Playlist,
    private val replace: Boolean,
) {
    fun run() {
        activity.setToolbarTitle(title)
        activity.configureActionBar(true)
        val listFragment = activity.createFragmentRef()
        val adapter = listFragment.adapter
        adapter.setSearchState(station)
        // HOUR_IN_MILLIS is 3,600,000, so expiry is 39,600,000 ms, which is eleven hours.
        adapter.searchState.expiry = DateUtils.HOUR_IN_MILLIS * 11
        adapter.isRefreshing = true
        adapter.isLoaded = replace

        val host = MainActivity.currentTabFragment()
        if (host != null) {
            host.showFragment(listFragment, true)
        }
        // The busy flag is cleared even when no tab was there to show the fragment.
        ScreenOpenGuard.isBusy = false
    }
}
