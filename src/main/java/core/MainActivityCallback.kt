package core

import com.at.MainActivity

/**
 * What the interstitial engine reports to the main screen, by [kind]: 0 an ad is ready, 1 an ad
 * is shown (playback pauses), 2 an ad was closed (the time and count of ads shown are kept).
 */
class MainActivityCallback(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity.updateAdState()
            1 -> activity.pausePlayer()
            else -> {
                activity.lastUpdateTime = System.currentTimeMillis()
                activity.adCounter++
            }
        }
    }
}
