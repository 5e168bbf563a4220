/*
 * Suspends while the adapter persists its current search state.
 */
package app.feed

class ReloadFeedAction(private val controller: SearchResultsAdapter) {
    suspend fun run() {
        controller.persistState(controller.searchState)
    }
}
