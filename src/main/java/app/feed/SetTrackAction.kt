package app.feed

import actions.KeywordPagesLoader
import app.fetch.Playlist
import com.at.MainActivity

/**
 * Shows the search results for entry; query becomes the toolbar title.
 */
class SetTrackAction(private val activity: MainActivity, private val query: String, private val entry: Playlist) {
    fun run() {
        activity.setToolbarTitle(query)
        activity.configureActionBar(true)
        val fragment = activity.createFragmentRef()
        val controller = fragment.adapter
        controller.hasError = true
        controller.setSearchState(entry)
        controller.pendingLoad = KeywordPagesLoader(activity, 3)
        // 86400000 is 24 * 60 * 60 * 1000, one day in milliseconds.
        controller.searchState.cacheTtl = 86400000L
        controller.isPinned = true
        MainActivity.getCurrentFragment2()?.showFragment(fragment, true)
        // Cleared only after the fragment has been passed to showFragment.
        ActionHelper.isBusy = false
    }
}
