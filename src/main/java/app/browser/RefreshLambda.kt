/*
 * Wraps FolderBrowser.refreshItems in a suspend run method for callers.
 */
package app.browser

class RefreshLambda(private val model: FolderBrowser) {
    suspend fun run() {
        model.refreshItems()
    }
}
