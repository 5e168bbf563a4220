/*
 * Merges the session's match results with the flow that SessionProducer produces, and passes every
 * item of the merged stream to a RecognitionCollector bound to the activity.
 */
package app.recognition

import collectors.RecognitionCollector
import com.at.recognition.ShazamActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import shazam.StreamingSession
import streaming.SessionProducer
import streaming.StreamingSessionImpl

class FlatMergeCoroutine(
    private val session: StreamingSession,
    private val activity: ShazamActivity,
) {
    suspend fun run() {
        // This cast throws ClassCastException for any other StreamingSession implementation.
        val streamingSession = session as StreamingSessionImpl
        // The producer receives this holder, which starts out empty.
        val ref = Ref.ObjectRef<Any?>()
        ref.element = null
        val flows = arrayOf(
            streamingSession.matches,
            channelFlow(SessionProducer(streamingSession, ref))
        )
        // Both flows are collected concurrently
        flowOf(*flows)
            .flattenMerge(2)
            .collect(RecognitionCollector(activity, 5))
    }
}
