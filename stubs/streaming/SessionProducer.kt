// Stand-in for the recognition SDK's listening limit of a streaming session (not served).
package streaming

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import shazam.MatchResult

/**
 * Closes [session] after [LISTEN_MILLIS] and sends the NoMatch it ends with, unless a match closed
 * it before. [timer] holds the job that waits; a new start cancels the one it held.
 */
class SessionProducer(
    private val session: StreamingSessionImpl,
    private val timer: Ref.ObjectRef<Any?>,
) : suspend (ProducerScope<MatchResult>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<MatchResult>) {
        (timer.element as Job?)?.cancel()
        timer.element = scope.launch {
            delay(LISTEN_MILLIS)
            session.close()?.let { scope.send(it) }
        }
    }

    private companion object {
        /** The status texts of the screen run up to "last try" in this time. */
        const val LISTEN_MILLIS = 20_000L
    }
}
