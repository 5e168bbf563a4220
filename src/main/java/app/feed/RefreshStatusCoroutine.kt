/*
 * Runs WriteDatabaseCoroutine inside a WriteTransaction on the database executor, and skips it
 * when the fragment has no context.
 */
package app.feed

import app.database.DatabaseFiles
import app.database.WriteTransaction
import kotlinx.coroutines.withContext

suspend fun SearchResultsAdapter.refreshStatusCoroutine() {
    val context = fragment.context ?: return
    
    withContext(DatabaseFiles.executor) { WriteTransaction(context, WriteDatabaseCoroutine(this@refreshStatusCoroutine))() }
}
