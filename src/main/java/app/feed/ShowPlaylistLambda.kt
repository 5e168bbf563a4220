/*
 * Opens a new playlist fragment under the given title and binds the playlist to its adapter. The
 * adapter is marked as already loaded, with an eleven-hour cache and the given lock state, before
 * the fragment is shown.
 */
package app.feed

import android.text.format.DateUtils
import app.fetch.Playlist
import com.at.MainActivity

class ShowPlaylistLambda(
    private val activity: MainActivity,
    private val title: String,
    private val playlist: Playlist,
    private val isLocked: Boolean,
) {

    suspend fun run() {
        activity.apply {
            setToolbarTitle(this@ShowPlaylistLambda.title)
            configureActionBar(true)
            val fragment = createFragmentRef()
            fragment.adapter.apply {
                setSearchState(playlist)
                searchState.cacheDuration = DateUtils.HOUR_IN_MILLIS * 11
                isLoaded = true
                isLocked = this@ShowPlaylistLambda.isLocked
            }
            // Skipped when no fragment is current, but the busy flag is cleared either way.
            MainActivity.currentFragment?.showFragment(fragment, true)
            ScreenOpenGuard.isBusy = false
        }
    }
}
