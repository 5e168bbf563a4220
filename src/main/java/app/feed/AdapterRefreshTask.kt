/*
 * Runnable that applies one adapter update chosen by an action code: a full refresh, a playback
 * restore, or handing the search state to the main activity.
 */
package app.feed

import com.at.BaseApplication

class AdapterRefreshTask(
    private val adapter: SearchResultsAdapter,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0, 2 -> adapter.notifyDataSetChanged()
            1 -> adapter.notifyDataSetChanged()
            3 -> SearchResultsAdapter.restorePlayback(adapter)
            else -> {
                val mainActivity = BaseApplication.mainActivity
                // Skipped when no main activity is set.
                mainActivity?.setPlaylist(adapter.searchState)
            }
        }
    }
}
