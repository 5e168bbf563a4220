package o7

import com.at.player.PlayerService

/**
 * A step of the player service, by [kind]: 18 pauses it and lets it leave the foreground (the
 * player was slid away while paused), 19 pauses it (the floating player was switched off).
 */
class ServiceTask(private val service: PlayerService, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            18 -> service.pause(false)
            19 -> service.pause(true)
        }
    }
}
