package app.playback.tasks

import com.at.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

suspend fun waitForPlayback(activity: MainActivity, refreshJob: Job) {
    // Poll while the session is active and the player container is still present
    while (MainActivity.isSessionActive && activity.playerContainer != null) {
        delay(200)
    }

    // Only a vanished container cancels the pending refresh; an ended session alone lets it run.
    if (activity.playerContainer == null) {
        refreshJob.cancel()
        activity.updateAdFreeState()
    }
}
