package app.playback.tasks

import com.at.MainActivity
import kotlinx.coroutines.delay

/**
 * Waits one second, then has the activity update its ad-free state. If the job is cancelled during
 * the delay, the update is skipped.
 */
suspend fun delayedRefresh(activity: MainActivity) {
    delay(1000)
    MainActivity.isSessionActive
    activity.updateAdFreeState()
}
