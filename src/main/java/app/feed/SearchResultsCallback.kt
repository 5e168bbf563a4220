package app.feed

import app.fetch.Playlist
import com.at.MainActivity

/** Shows [results] of a search of kind [searchType] as a results screen titled [title]. */
class SearchResultsCallback(
    private val activity: MainActivity,
    private val title: String,
    private val results: Playlist?,
    private val searchType: Int,
    private val addToBackStack: Boolean
) {
    fun run() {
        // The kind decides how further pages are fetched.
        results?.loadState = searchType
        ShowSearchResultsTask(activity, results, 0L, addToBackStack).run()
        activity.setToolbarTitle(title)
    }
}
