package app.playback.tasks

import com.at.MainActivity

/**
 * A follow-up step of the main screen, posted to run later, by [kind]: 0 starts song recognition
 * (after YouTube paused), 1 shows the playback state (on resume), 2 the cover art, 8 the account
 * (after its token was removed), 10 places the floating player (after picture-in-picture), 17 lays
 * the player out again (after a configuration change).
 */
class MainActivityTask(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (activity.isDestroyed || activity.isFinishing) return
        when (kind) {
            0 -> activity.startRecognition()
            1 -> activity.updatePlaybackState()
            2 -> activity.updateCoverArt(false)
            8 -> activity.updateAccountUi()
            10 -> activity.updatePipContainer()
            17 -> activity.refreshLayoutState()
        }
    }
}
