// Stand-in for the recognition SDK's streaming session (not served): the audio streamed to it is
// matched against the local catalogue of shazam.RecognitionConfig.
package streaming

import com.shazam.sigx.SigX
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import shazam.Match
import shazam.MatchResult
import shazam.NoMatch
import shazam.RecognitionConfig
import shazam.Signature
import shazam.StreamingSession

class StreamingSessionImpl(
    private val catalog: RecognitionConfig,
    private val sampleRate: Int,
    readBufferSize: Int,
) : StreamingSession {
    private val heard = ByteArrayOutputStream(readBufferSize)
    private val results = Channel<MatchResult>(Channel.UNLIMITED)
    private var open = true

    /** The match, when one is heard; the flow ends when the session is closed. */
    val matches = results.receiveAsFlow()

    /** Once each further second has been heard, all that was heard is matched; a match closes the session. */
    @Synchronized
    override fun matchStream(data: ByteArray, meaningfulLength: Int) {
        if (!open) return
        heard.write(data, 0, meaningfulLength)
        val second = 2 * sampleRate
        if (heard.size() / second == (heard.size() - meaningfulLength) / second) return
        val sigX = SigX(heard.toByteArray(), heard.size(), sampleRate)
        val result = catalog.match(Signature(sigX.signature, (sigX.sampleSeconds * 1000L).toLong()))
        if (result is Match) {
            results.trySend(result)
            close()
        }
    }

    /** Stops listening: gives NoMatch, or null when the session was closed already (by a match). */
    @Synchronized
    fun close(): MatchResult? {
        if (!open) return null
        open = false
        results.close()
        return NoMatch
    }
}
