// Stand-in for the recognition SDK (not served): signatures are matched against the local
// catalogue of Catalogue.kt instead of the SDK's servers.
package shazam

import java.util.Collections
import java.util.Locale

/** What the SDK asks for the access token of its servers; the local catalogue needs none. */
interface DeveloperTokenProvider

/** The signature [data] of com.shazam.sigx.SigX over [durationMs] of audio. */
class Signature(val data: ByteArray, val durationMs: Long)

sealed class MatchResult

/** The songs the audio was recognised as. */
class Match(val items: List<MatchedMediaItem>) : MatchResult()

object NoMatch : MatchResult()

class MatchError(private val reason: String) : MatchResult() {
    override fun toString() = "MatchError($reason)"
}

class MatchedMediaItem(val title: String, val artist: String)

/**
 * The catalogue signatures are matched against. The token provider and the locale are what the
 * SDK's servers are asked with; the local catalogue does not use them.
 */
class RecognitionConfig(
    @Suppress("UNUSED_PARAMETER") tokenProvider: DeveloperTokenProvider,
    @Suppress("UNUSED_PARAMETER") locale: Locale,
) {
    /**
     * The first song whose signature runs, unbroken, inside [signature]: a Match, or NoMatch when
     * there is none. A signature over no audio is a MatchError.
     */
    fun match(signature: Signature): MatchResult {
        if (signature.durationMs == 0L) return MatchError("no audio")
        val heard = String(signature.data).split(",")
        return CATALOGUE.lines().filter { it.isNotBlank() }.map { it.split("\t") }
            .firstOrNull { Collections.indexOfSubList(heard, it[0].split(",")) >= 0 }
            ?.let { Match(listOf(MatchedMediaItem(it[1], it[2]))) } ?: NoMatch
    }
}

/** A session that audio is streamed to while it listens. */
interface StreamingSession {
    /** Adds the first [meaningfulLength] bytes of [data], 16-bit mono PCM, to what was heard. */
    fun matchStream(data: ByteArray, meaningfulLength: Int)
}
