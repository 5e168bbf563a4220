package app.playback.tasks

import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlinx.coroutines.CoroutineScope

/** When the main screen stops: keeps the play position and saves the queue. */
fun StopCoroutine(activity: MainActivity): suspend CoroutineScope.() -> Unit = {
    PlayerService.instance?.let { Options.positionMs = it.position }
    saveQueue(activity, PlaybackController.current)
}
