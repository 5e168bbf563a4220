/*
 * Collects the audio chunk flow into a RecognitionCollector tied to the streaming session,
 * reporting a SecurityException instead of rethrowing it, while other exceptions still propagate.
 */
package app.recognition

import app.playback.tasks.ErrorReporter
import collectors.RecognitionCollector
import kotlinx.coroutines.flow.Flow
import shazam.StreamingSession

class FlowErrorCollector(
    private val flow: Flow<AudioChunk>,
    private val session: StreamingSession,
) {
    suspend fun run() {
        try {
            flow.collect(RecognitionCollector(session, 4))
        } catch (e: SecurityException) {
            ErrorReporter.reportError(e, false)
        }
    }
}
