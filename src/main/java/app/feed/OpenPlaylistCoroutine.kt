package app.feed

import com.at.MainActivity

import app.fetch.Playlist

suspend fun openPlaylistCoroutine(activity: MainActivity, key: String, item: Playlist, preserve: Boolean) {
    activity.setToolbarTitle(key)
    activity.configureActionBar(true)
    
    val playlistFragment = activity.createFragmentRef()
    val playlist = playlistFragment.playlistRef
    playlist.setSearchState(item)
    playlist.searchState.tracksTimeout = 39600000L
    playlist.isLoaded = true
    playlist.isBackgroundSync = preserve
    
    // With no current fragment the new one is set up but never shown; the busy flag still clears.
    val currentFragment = MainActivity.currentTabFragment()
    currentFragment?.showFragment(playlistFragment, true)
    ActionHelper.isBusy = false
}
