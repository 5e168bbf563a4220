/*
 * Suspends while the adapter persists its current search state.
 */
package app.feed

class LoadFeedAction(private val controller: SearchResultsAdapter) {
    suspend fun run() {
        controller.persistState(controller.searchState)
    }
}
