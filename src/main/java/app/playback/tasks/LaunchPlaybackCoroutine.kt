/*
 * Hides the media route button, then runs the delayed refresh and a watcher side by side on the
 * main dispatcher. It returns once the refresh completes or is cancelled.
 */
package app.playback.tasks

import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun launchPlayback(scope: CoroutineScope, activity: MainActivity) {
    hideMediaRouteButton()
    val job = scope.launch(Dispatchers.Main) {
        delayedRefresh(activity)
    }
    val watcher = scope.launch(Dispatchers.Main) {
        waitForPlayback(activity, job)
    }
    job.join()
    // The watcher may cancel the refresh job when the player container goes away. Once the job
    // ends, the watcher is stopped so it stops polling.
    watcher.cancel()
}
