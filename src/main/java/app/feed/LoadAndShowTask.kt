/*
 * Searches the playlist repository for the query, then switches to the main thread to show the
 * results with the given timeout and back-stack choice.
 */
package app.feed

import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadAndShowTask(
    private val activity: MainActivity,
    private val query: String?,
    private val limit: Int,
    private val timeout: Long,
    private val addToBackStack: Boolean
) {
    suspend fun run() {
        // A null query is searched as the empty string.
        val results = PlaylistRepository.instance.search(activity, query.orEmpty(), limit)
        withContext(Dispatchers.Main) {
            ShowSearchResultsTask(activity, results, timeout, addToBackStack).run()
        }
    }
}
