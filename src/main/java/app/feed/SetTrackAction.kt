/*
 * Opens a keyword list screen. It installs the playlist into a fresh fragment's adapter, pins it,
 * loads further pages through KeywordPagesLoader and caches the state for a day (86,400,000 ms).
 * It then clears ScreenOpenGuard.isBusy once the fragment is shown.
 */
package app.feed

import actions.KeywordPagesLoader
import android.text.format.DateUtils
import app.fetch.Playlist
import com.at.MainActivity

class SetTrackAction(private val activity: MainActivity, private val query: String, private val entry: Playlist) {
    fun run() {
        activity.setToolbarTitle(query)
        activity.configureActionBar(true)
        val fragment = activity.createFragmentRef()
        val controller = fragment.adapter
        controller.hasError = true
        controller.setSearchState(entry)
        controller.pendingLoad = KeywordPagesLoader(activity, 3)
        // Set after setSearchState so it applies to the searchState that call leaves in place.
        controller.searchState.cacheTtl = DateUtils.DAY_IN_MILLIS
        controller.isPinned = true
        MainActivity.currentTabFragment()?.showFragment(fragment, true)
        ScreenOpenGuard.isBusy = false
    }
}
