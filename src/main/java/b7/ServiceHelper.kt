package b7

import android.content.Context
import com.at.player.PlayerService

object ServiceHelper {
    /** Lets the playback service go when the screen stops and nothing plays; playing music keeps it. */
    fun unbind(context: Context) {
        if (!PlayerService.isPlaying()) PlayerService.instance?.stopSelf()
    }
}
