package app.feed

import app.database.TransactionWithResult
import app.repository.PlaylistRepository
import kotlinx.coroutines.CoroutineScope

/** Stores the list [adapter] shows, already emptied, in place of its stored tracks; false when that fails. */
class ClearPlaylistCoroutine(private val adapter: SearchResultsAdapter) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val context = adapter.fragment.context ?: return false
        return TransactionWithResult(context, false) { db ->
            PlaylistRepository.writePlaylist(db, adapter.searchState)
            true
        }() as Boolean
    }
}
