/*
 * Builds a list fragment from the activity and fills its adapter's search state with a Playlist of
 * the page's tracks. It sets the toolbar, then shows the fragment in the current tab fragment if
 * there is one.
 */
package extensions

import app.fetch.Playlist
import com.at.MainActivity
import pages.TrackListPage

/** Opens [page] as a list screen of [activity], titled [title]. */
fun trackPage(page: TrackListPage, activity: MainActivity?, title: String) {
    if (activity == null || activity.isDestroyed || activity.isFinishing) return
    activity.setToolbarTitle(title)
    activity.configureActionBar(true)
    val fragment = activity.createFragmentRef()
    fragment.adapter.setSearchState(Playlist(page.tracks))
    MainActivity.currentTabFragment()?.showFragment(fragment, true)
}
