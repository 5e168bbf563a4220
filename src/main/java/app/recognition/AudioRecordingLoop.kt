/*
 * Records microphone audio and emits it into a flow collector as chunks until the shared
 * AudioUtils.recording flag turns false. If no recorder can be created, it clears the flag,
 * cancels the calling coroutine's job, closes the activity and shows an error toast.
 */
package app.recognition

import android.app.Activity
import android.os.Process
import app.ui.listeners.ToastUtils
import atradio.app.R
import audio.AudioUtils
import com.at.BaseApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

class AudioRecordingLoop(
    private val activity: Activity
) {
    suspend fun run(collector: FlowCollector<AudioChunk>) {
        AudioUtils.recording = true
        val audioRecord = AudioUtils.createAudioRecord()
        if (audioRecord == null) {
            // Microphone could not be opened: stop recording, cancel the job and leave the screen
            AudioUtils.recording = false
            coroutineContext[Job]?.cancel()
            activity.finish()
            ToastUtils.show(BaseApplication.instance, R.string.music_recognition_mic_init_error, 7000, 24)
            return
        }
        // Each read fills at most 1920 bytes of this reused buffer.
        val buffer = ByteArray(1920)
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        audioRecord.startRecording()
        // Keeps reading while AudioUtils.recording is true; it is set true before opening the recorder.
        while (AudioUtils.recording) {
            val bytesRead = audioRecord.read(
                buffer,
                0,
                buffer.size,
            )
            // Only the bytes actually read are copied, so a short read of 640 bytes yields a
            // 640-byte chunk that the next read cannot overwrite.
            val chunkToBeEnqueued = buffer.sliceArray(0 until bytesRead)
            collector.emit(
                AudioChunk(
                    chunkToBeEnqueued,
                    bytesRead,
                    System.currentTimeMillis()
                )
            )
            // Pauses 10 ms between reads, which also gives cancellation a point to take effect.
            delay(10L)
        }
    }
}
