package app.feed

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
            // The qualified this is needed because the activity's own title would otherwise shadow
            // the parameter.
            setToolbarTitle(this@ShowPlaylistLambda.title)
            configureActionBar(true)
            val fragment = createFragmentRef()
            fragment.adapter.apply {
                setSearchState(playlist)
                // 39,600,000 is 11 × 60 × 60 × 1000, eleven hours in milliseconds.
                searchState.cacheDuration = 39600000L
                isLoaded = true
                // The qualified this is needed here too, since the adapter's isLocked shadows the
                // parameter.
                isLocked = this@ShowPlaylistLambda.isLocked
            }
            MainActivity.currentFragment?.showFragment(fragment, true)
            ActionHelper.isBusy = false
        }
    }
}
