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
     * Fingerprints the audio from offset using a 48000 Hz generator, matches the signature against
     * the tag's session catalog and passes the match to the activity.
     */
    suspend fun recognize(activity: ShazamActivity, tagId: RecognitionConfig, audio: ByteArray, offset: Int) {
        val numSamples = 48000
        val sigX: SigX =
            withContext(Dispatchers.Default) { SigX(audio, offset, numSamples) }
        // Falls back to an empty signature when SigX cannot produce one
        val result = try {
            Signature(
                sigX.signature,
                (sigX.sampleSeconds * 1000L).toLong(),
            )
        } catch (e: Exception) {
            Signature(ByteArray(0), 0L)
        }

        val match = tagId.match(result)
        activity.recognizeAudio(match, false)
    }

    suspend fun startStreaming(
        activity: ShazamActivity,
        scope: CoroutineScope,
        processor: Flow<AudioChunk>
    ) {
        // The catalog takes the device's current default locale.
        val catalog = RecognitionConfig(this, Locale.getDefault())

        // 1920 samples at 48000 Hz is 40 ms of audio per chunk.
        val controller =
            StreamingSessionImpl(
                catalog,
                48000,
                1920
            )

        // Both coroutines run concurrently in the caller's scope and are cancelled with it.
        scope.launch { FlowErrorCollector(processor, controller).run() }
        scope.launch { FlatMergeCoroutine(controller, activity).run() }
    }
}
