/*
 * Runs UrlFetchBlock with 200 and the given url on the IO dispatcher.
 */
package app.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loaders.UrlFetchBlock

class FetchUrlAction(private val url: String) {
    suspend fun run() = withContext(Dispatchers.IO) {
        UrlFetchBlock(200, url).run()
    }
}
