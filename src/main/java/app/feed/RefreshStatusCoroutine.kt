package app.feed

import app.database.DatabaseQueue
import app.database.WriteTransaction
import app.repository.SearchQueryCoroutine
import kotlinx.coroutines.withContext

suspend fun SearchResultsAdapter.refreshStatusCoroutine() {
    // Without a context from the fragment nothing can be written, so return early.
    val context = fragment.l() ?: return
    val playlist = this.searchState
    
    withContext(DatabaseQueue.dispatcher, WriteTransaction(context, null, SearchQueryCoroutine(playlist, null)))
}
