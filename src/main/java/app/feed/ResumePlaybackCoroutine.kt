/*
 * Shows a restored playlist in a new list fragment of the activity. invoke titles the toolbar and
 * loads the session, path, position, and shuffle, repeat and auto-play flags into the fragment's
 * results adapter. This happens before the fragment is displayed, and ScreenOpenGuard.isBusy is
 * cleared last.
 */
package app.feed

import com.at.MainActivity
import app.fetch.Playlist

class ResumePlaybackCoroutine(
    private val activity: MainActivity,
    private val title: String,
    private val session: Playlist,
    private val path: String,
    private val position: Long,
    private val shuffle: Boolean,
    private val repeat: Boolean,
    private val autoPlay: Boolean
) {
    suspend operator fun invoke() {
        activity.setToolbarTitle(title)
        activity.configureActionBar(true)
        val listFragment = activity.createFragmentRef()
        val searchResults = listFragment.resultsAdapter
        searchResults.isRefreshing = true
        searchResults.hasError = true
        searchResults.isLoaded = false
        searchResults.setSearchState(session)
        searchResults.searchState.setPath(path)
        searchResults.isSearchFallback = true
        // toInt keeps only the low 32 bits, so 4294967297 becomes 1.
        searchResults.searchState.position = position.toInt()
        searchResults.resumeShuffled = shuffle
        searchResults.resumeRepeating = repeat
        searchResults.playWhenLoaded = autoPlay
        val hostFrag = MainActivity.currentTabFragment()
        hostFrag?.showFragment(listFragment, true)
        // Runs even when no tab fragment was present.
        ScreenOpenGuard.isBusy = false
    }
}
