/*
 * Opens a fresh fragment titled as today's new music, presets its adapter to load from the given
 * source list through a pending callback and a next-track resolver, and shows it.
 */
package app.feed

import android.text.format.DateUtils
import app.fetch.Playlist
import atradio.app.R
import com.at.MainActivity

class NewMusicOfTodayLambda(
    private val activity: MainActivity,
    private val playlist: Playlist,
    private val tracks: List<String>,
) {

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    suspend fun run() {
        activity.apply {
            setToolbarTitle(getString(R.string.new_music_of_today))
            configureActionBar(true)
            val fragment = createFragmentRef()
            fragment.adapter.apply {
                isPaused = true
                hasError = true
                setSearchState(playlist)
                pendingLoad = ResultCallback(activity, this@NewMusicOfTodayLambda.tracks, 1)
                loadListener = NextTrackResolver(
                    this@NewMusicOfTodayLambda.tracks, activity
                )
                // Results are cached for one day, unlike the eleven hours used by
                // ShowPlaylistLambda.
                searchState.cacheDuration = DateUtils.DAY_IN_MILLIS
                isFirstPage = true
            }
            // If no fragment is current, nothing is shown, yet the busy flag below is still
            // cleared.
            MainActivity.currentFragment?.showFragment(fragment, true)
            ScreenOpenGuard.isBusy = false
        }
    }
}
