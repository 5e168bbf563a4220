/*
 * Suspend function object that passes its message to MessageHelper.show when invoked and ignores
 * the scope.
 */
package app.artist

import app.feed.MessageHelper
import kotlinx.coroutines.CoroutineScope

class MessageShowCoroutine(val message: String) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MessageHelper.show(message)
    }
}
