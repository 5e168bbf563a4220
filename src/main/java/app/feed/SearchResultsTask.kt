/*
 * Searches the repository for the keyword, capped at LIMIT results, then shows them on the main
 * thread under a title.
 */
package app.feed

import app.repository.PlaylistRepository
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchResultsTask(private val activity: MainActivity, private val keyword: String) {
    suspend fun run() {
        // An empty keyword falls back to the generic search-results title.
        val title = if (keyword.length == 0) activity.getString(R.string.search_results) else keyword
        val results = PlaylistRepository.instance.search(activity, keyword, LIMIT)
        withContext(Dispatchers.Main) {
            SearchResultsCallback(activity, title, results, LIMIT, false).run()
        }
    }

    companion object {
        /**
         * Used as the result cap for the search and passed on to the callback.
         */
        private const val LIMIT = 120
    }
}
