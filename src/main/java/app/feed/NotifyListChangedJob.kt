/*
 * Rebuilds the panel's rows from the given playlist, then signals that the whole data set changed.
 */
package app.feed

import app.fetch.Playlist

class NotifyListChangedJob(
    private val station: Playlist,
    private val panel: SearchResultsAdapter,
) {
    fun run() {
        panel.rebuildItems(station)
        panel.notifyDataSetChanged()
    }
}
