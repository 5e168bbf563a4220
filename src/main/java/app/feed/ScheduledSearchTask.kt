/*
 * Saves a name for the fragment's current search, using the first track's id as title, or an empty
 * title when the search has no items.
 */
package app.feed

import android.content.Context
import app.database.TransactionAction

class ScheduledSearchTask(
    private val context: Context,
    private val name: String?,
    private val fragment: PlayerFragment
) {
    suspend fun run() {
        val tracks = fragment.adapter.searchState.tracks
        val searchId = fragment.adapter.searchState.id
        val title = if (fragment.adapter.searchState.hasItems()) tracks[0].getTrackId() else ""
        TransactionAction.saveSearchName(context, name, title, searchId)
    }
}
