/*
 * Reports whether the player service is running by checking that its static instance is set.
 */
package playback

import com.at.player.PlayerService

object ServiceState {
    fun isRunning() = PlayerService.instance != null
}
