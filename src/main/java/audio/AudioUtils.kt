package audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import shazam.RecognitionConfig

/** The microphone of song recognition: 48000 Hz mono 16-bit PCM. */
object AudioUtils {
    private const val SAMPLE_RATE = 48000

    /** The bytes of one sample for a single recognition: 5 seconds. */
    private const val SAMPLE_BYTES = SAMPLE_RATE * 2 * 5

    /** The recorder opened last; the recognition screen releases it when it closes. */
    @JvmField
    var audioRecord: AudioRecord? = null

    /** Whether the streaming loop keeps reading the microphone. */
    @JvmField
    var recording = false

    /** Opens the microphone, releasing the recorder opened before; null when it can't be opened. */
    @SuppressLint("MissingPermission")
    fun createAudioRecord(): AudioRecord? {
        audioRecord?.release()
        val format = AudioFormat.ENCODING_PCM_16BIT
        val size = maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, format), 1920 * 4)
        audioRecord = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, format, size)
                .takeIf { it.state == AudioRecord.STATE_INITIALIZED }
        } catch (e: IllegalArgumentException) {
            null
        }
        return audioRecord
    }

    /**
     * Stops the streaming loop and records one sample for the recognition [config] with its
     * recorder (or a new one), then stops it: the bytes and how many of them were read.
     */
    fun readAudioSample(@Suppress("UNUSED_PARAMETER") config: RecognitionConfig): Pair<ByteArray, Int> {
        recording = false
        val record = audioRecord ?: createAudioRecord() ?: return Pair(ByteArray(0), 0)
        if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) record.startRecording()
        val audio = ByteArray(SAMPLE_BYTES)
        var length = 0
        while (length < audio.size) {
            val read = record.read(audio, length, audio.size - length)
            if (read <= 0) break
            length += read
        }
        // The screen may have released it meanwhile, as it does when it closes.
        if (record.state == AudioRecord.STATE_INITIALIZED) record.stop()
        return Pair(audio, length)
    }
}
