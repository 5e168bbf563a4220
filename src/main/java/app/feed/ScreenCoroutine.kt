package app.feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Opens a screen of the download tab on the main thread, by [screen]: 2 the Dropbox folder browser. */
class ScreenCoroutine(private val screen: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.Main) {
        when (screen) {
            2 -> OpenDropboxCoroutine()()
        }
    }
}
