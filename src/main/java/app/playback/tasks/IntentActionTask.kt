package app.playback.tasks

import app.ui.listeners.ToastUtils
import com.at.MainActivity

/**
 * Does on the main thread what [action] asks of [activity]: a web link opens in a viewer, and the
 * player notification's action shows the player.
 */
class IntentActionTask(private val action: String?, private val activity: MainActivity) : Runnable {
    /** Opens the link [url] in a viewer. */
    constructor(activity: MainActivity, url: String) : this(url, activity)

    override fun run() {
        if (activity.isDestroyed || activity.isFinishing || action == null) return
        when {
            action == OPEN_PLAYER -> activity.expandBottomSheet()
            action.startsWith("http") -> ToastUtils.openUrl(activity, action, true)
        }
    }

    companion object {
        const val OPEN_PLAYER = "atradio.app.OPEN_PLAYER"
    }
}
