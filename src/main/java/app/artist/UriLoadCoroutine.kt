package app.artist

import app.share.AuthorHandleLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills author.element from track.link for the launchers that read the same ref.
 */
class UriLoadCoroutine(
    val author: kotlin.jvm.internal.Ref.ObjectRef<String>,
    val track: Track
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        author.element = withContext(Dispatchers.IO) { AuthorHandleLoader(track.link).load() }
    }
}
