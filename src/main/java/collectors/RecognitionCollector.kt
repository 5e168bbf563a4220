package collectors

import app.recognition.AudioChunk
import com.at.recognition.ShazamActivity
import kotlinx.coroutines.flow.FlowCollector
import shazam.MatchResult
import shazam.StreamingSession

/**
 * Collects the flows of song recognition by [mode]: 4 streams each recorded AudioChunk to the
 * StreamingSession [target]; any other mode hands each result to the ShazamActivity [target] as
 * the first pass.
 */
class RecognitionCollector(
    private val target: Any,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            4 -> {
                val chunk = value as AudioChunk
                (target as StreamingSession).matchStream(chunk.buffer, chunk.meaningfulLength)
            }
            else -> (target as ShazamActivity).recognizeAudio(value as MatchResult, true)
        }
    }
}
