package service

import android.content.Context
import android.content.Intent
import com.at.player.PlayerService

object ServiceHelper {
    /** Stops the player service, keeping the playback position, before the process ends. */
    fun shutdown(context: Context) {
        PlayerService.instance?.stop()
        context.stopService(Intent(context, PlayerService::class.java))
    }
}
