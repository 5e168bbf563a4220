/*
 * Opens the bookmarks list for a playlist id in editing mode and shows it in the current tab.
 */
package app.feed

import atradio.app.R
import com.at.MainActivity

class ShowBookmarksJob(
    private val activity: MainActivity,
    private val id: Long,
) {
    fun run() {
        activity.setToolbarTitle(activity.getString(R.string.bookmarks))
        val listFragment = activity.createFragmentRef()
        val adapter = listFragment.adapter
        adapter.searchState.id = id
        adapter.pageType = 8
        adapter.isEditing = true

        val host = MainActivity.currentTabFragment()
        if (host != null) {
            host.showFragment(listFragment, true)
        }
        // The busy flag is cleared even when there is no tab to show the fragment in.
        ScreenOpenGuard.isBusy = false
    }
}
