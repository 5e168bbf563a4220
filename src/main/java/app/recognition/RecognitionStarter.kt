/*
 * Builds a cold flow from the recording loop, so recording starts only when the recognizer
 * collects it in the given scope.
 */
package app.recognition

import com.at.recognition.ShazamActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow

class RecognitionStarter(
    private val activity: ShazamActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        val audioFlow = flow(AudioRecordingLoop(activity)::run)
        ShazamRecognizer.startStreaming(activity, scope, audioFlow)
    }
}
