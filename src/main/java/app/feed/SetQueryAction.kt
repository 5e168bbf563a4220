/*
 * Opens a new list screen for a search. It titles the toolbar with the query, installs the
 * playlist into a fresh fragment's adapter with the default load action and listener, and marks
 * the adapter refreshing and in error. It then shows the fragment, and only after that clears
 * ScreenOpenGuard.isBusy.
 */
package app.feed

import app.fetch.Playlist
import com.at.MainActivity

class SetQueryAction(private val activity: MainActivity, private val query: String, private val entry: Playlist) {
    fun run() {
        activity.setToolbarTitle(query)
        activity.configureActionBar(true)
        val fragment = activity.createFragmentRef()
        val controller = fragment.adapter
        controller.setSearchState(entry)
        controller.isRefreshing = true
        controller.hasError = true
        controller.pendingLoad = defaultLoadAction
        controller.loadListener = defaultLoadListener
        MainActivity.currentTabFragment()?.showFragment(fragment, true)
        ScreenOpenGuard.isBusy = false
    }
}
