/*
 * Hides the header, footer and progress, persists the playlist, then either schedules
 * AdapterRefreshTask after delayMs or restores playback at once.
 */
package app.feed

import android.view.View
import android.widget.TextView

import atradio.app.R

import app.fetch.Playlist

suspend fun SearchResultsAdapter.emptyStateCoroutine(playlist: Playlist, delayMs: Long) {
    setHeaderFooterVisible(false)
    isProgressVisible = false
    persistState(playlist)

    if (delayMs > 0) {
        handler.postDelayed(AdapterRefreshTask(this, 3), delayMs)
    } else {
        SearchResultsAdapter.restorePlayback(this)
    }

    // An empty playlist on an adapter that is not yet initialized shows the not-found text in the
    // footer.
    if (playlist.isEmpty() && !isInitialized) {
        headerView?.visibility = View.GONE
        footerView?.visibility = View.VISIBLE
        (footerView as TextView?)?.setText(R.string.not_found)
    }
}
