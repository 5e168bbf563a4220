/*
 * Opens a playlist screen: sets the toolbar title to key, prepares the new fragment's adapter with
 * the playlist and an 11-hour track timeout, and marks it as loaded. It then shows the fragment in
 * the current tab and clears ScreenOpenGuard.isBusy.
 */
package app.feed

import android.text.format.DateUtils
import com.at.MainActivity

import app.fetch.Playlist

suspend fun openPlaylistCoroutine(activity: MainActivity, key: String, playlist: Playlist, preserve: Boolean) {
    activity.setToolbarTitle(key)
    activity.configureActionBar(true)
    
    val playlistFragment = activity.createFragmentRef()
    val adapter = playlistFragment.playlistRef
    adapter.setSearchState(playlist)
    adapter.searchState.tracksTimeout = DateUtils.HOUR_IN_MILLIS * 11
    adapter.isLoaded = true
    // preserve decides whether the adapter syncs in the background.
    adapter.isBackgroundSync = preserve
    
    val currentFragment = MainActivity.currentTabFragment()
    currentFragment?.showFragment(playlistFragment, true)
    ScreenOpenGuard.isBusy = false
}
