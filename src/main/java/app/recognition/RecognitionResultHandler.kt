/*
 * Acts on one recognition result. A match closes the activity and posts its first track for
 * display, while no match or an error retries or resets the UI and then logs an analytics event.
 */
package app.recognition

import analytics.Analytics
import android.util.Log
import com.at.recognition.ShazamActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import shazam.Match
import shazam.MatchError
import shazam.MatchResult
import shazam.NoMatch

class RecognitionResultHandler(
    private val result: MatchResult,
    private val activity: ShazamActivity,
    private val firstPass: Boolean,
) {
    suspend fun run() {
        when (result) {
            is Match -> {
                // A match with no items is ignored, so nothing is closed, posted or logged.
                val track = result.items.firstOrNull() ?: return
                activity.finish()
                // The runnable goes through the activity's handler and runs later on that
                // handler's thread, not inside this call.
                activity.handler.post(RecognizedTrackRunnable(track, activity, firstPass))
            }

            is NoMatch -> {
                dispatch()
                // dispatch suspends until the retry or reset finishes, so this event is logged
                // only afterwards.
                Analytics.logEvent("shazam_no_match", activity.buildFirstPassParams(firstPass))
                Log.d("RECOGNITION_TAG", "No match")
            }

            is MatchError -> {
                dispatch()
                Analytics.logEvent("shazam_error", activity.buildFirstPassParams(firstPass))
                Log.d("RECOGNITION_TAG", "Error " + result)
            }
        }
    }

    // First pass retries the recognition in the background, otherwise the UI is reset
    private suspend fun dispatch() {
        if (firstPass) {
            withContext(Dispatchers.IO) {
                RecordAudioPermissionCoroutine(activity).run()
            }
        } else {
            withContext(Dispatchers.Main) {
                UiResetter(activity).run()
            }
        }
    }
}
