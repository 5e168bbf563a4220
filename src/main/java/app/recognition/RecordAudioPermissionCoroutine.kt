/*
 * Runs one recognition pass. If the record-audio permission is held, it reads an audio sample
 * using a default-locale config and sends it to the recognizer; otherwise it does nothing.
 */
package app.recognition

import android.Manifest
import app.download.PermissionUtils
import app.playback.tasks.ErrorReporter
import audio.AudioUtils
import com.at.recognition.ShazamActivity
import shazam.RecognitionConfig
import java.util.Locale

class RecordAudioPermissionCoroutine(
    private val activity: ShazamActivity
) {
    suspend fun run() {
        val config = RecognitionConfig(
            ShazamRecognizer,
            Locale.getDefault()
        )
        try {
            if (PermissionUtils.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
                val (audio, bytesRead) = AudioUtils.readAudioSample(config)
                ShazamRecognizer.recognize(
                    activity,
                    config,
                    audio,
                    bytesRead
                )
            }
        } catch (e: SecurityException) {
            ErrorReporter.reportError(e, false)
        }
    }
}
