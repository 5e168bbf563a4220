package app.player

import com.at.player.PlayerService

/** Tells the running player the place of its current track in its list, [position], after the list was edited. */
class PlayPositionTask(private val position: Int) : Runnable {
    override fun run() {
        PlayerService.instance?.playlistPosition = position
    }
}
