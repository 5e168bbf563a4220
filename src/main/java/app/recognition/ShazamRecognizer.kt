package app.recognition

import com.at.recognition.ShazamActivity
import com.shazam.sigx.SigX
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shazam.DeveloperTokenProvider
import shazam.RecognitionConfig
import shazam.Signature
import streaming.StreamingSessionImpl

object ShazamRecognizer : DeveloperTokenProvider {
    @JvmField
    var job: Job? = null

    @JvmField
    var timestamp: Long = 0

    /**
     * Fingerprints the first [length] bytes of the audio, sampled at 48000 Hz, matches the signature
     * against the catalog of [config] and passes the match to the activity.
     */
    suspend fun recognize(activity: ShazamActivity, config: RecognitionConfig, audio: ByteArray, length: Int) {
        val sampleRate = 48000
        val sigX: SigX =
            withContext(Dispatchers.Default) { SigX(audio, length, sampleRate) }
        // Falls back to an empty signature when SigX cannot produce one
        val signature = try {
            Signature(
                sigX.signature,
                (sigX.sampleSeconds * 1000L).toLong(),
            )
        } catch (e: Exception) {
            Signature(ByteArray(0), 0L)
        }

        val match = config.match(signature)
        activity.recognizeAudio(match, false)
    }

    suspend fun startStreaming(
        activity: ShazamActivity,
        scope: CoroutineScope,
        audioFlow: Flow<AudioChunk>
    ) {
        // The catalog takes the device's current default locale.
        val catalog = RecognitionConfig(this, Locale.getDefault())

        // 1920 samples at 48000 Hz is 40 ms of audio per chunk.
        val session =
            StreamingSessionImpl(
                catalog,
                48000,
                1920
            )

        // Both coroutines run concurrently in the caller's scope and are cancelled with it.
        scope.launch { FlowErrorCollector(audioFlow, session).run() }
        scope.launch { FlatMergeCoroutine(session, activity).run() }
    }
}
