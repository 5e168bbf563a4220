/*
 * Fetches the next page for the feed from IO, after an optional pause.
 */
package app.feed

import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class RefillFeedAction(private val scope: CoroutineScope, private val fragment: ListFragment, private val activity: MainActivity) {
    suspend fun run() {
        // Load states 100..102 wait before the next page is requested
        when (fragment.adapter.searchState.loadState) {
            100, 101, 102 -> delay(3000L)
        }
        // loadMore runs before the flag is cleared, so the scroll listener cannot start a second
        // refill while this page is being requested.
        val page = fragment.adapter.loadMore(scope)
        fragment.loadTriggered = false
        fragment.adapter.loadTracks(activity, page)
    }
}
