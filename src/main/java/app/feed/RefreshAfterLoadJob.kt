/*
 * Finishes a load by saving the panel's search state, then hides the progress indicator when the
 * playlist is empty or more tracks remain. It always hides the header and footer, then restores
 * playback.
 */
package app.feed

import app.fetch.Playlist

class RefreshAfterLoadJob(
    private val station: Playlist,
    private val panel: SearchResultsAdapter,
) {
    suspend fun run() {
        val searchState = panel.searchState
        panel.persistState(searchState)
        if (station.isEmpty() || panel.hasMoreTracks()) {
            panel.setProgressVisible(false)
        }
        panel.setHeaderFooterVisible(false)
        SearchResultsAdapter.restorePlayback(panel)
    }
}
