/*
 * Empties the adapter's track list, runs ClearPlaylistCoroutine on the IO dispatcher, and calls
 * saveState when it returns false.
 */
package app.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SearchResultsAdapter.clearQueueCoroutine() {
    searchState.tracks.clear()
    
    val success = withContext(Dispatchers.IO, ClearPlaylistCoroutine(this))
    if (!success) {
        saveState()
    }
}
