/*
 * Saves a refresh delay for the fragment's current search, keyed by that search's id.
 */
package app.feed

import android.content.Context
import app.database.TransactionAction

class TimedRefreshTask(private val context: Context, private val delay: Long, private val fragment: PlayerFragment) {
    suspend fun run() {
        val searchId = fragment.adapter.searchState.id
        TransactionAction.saveRefreshInterval(context, delay, searchId)
    }
}
