package util

import android.content.Intent
import com.at.BaseApplication
import com.at.player.PlayerService

/** Starts the playback service when the main screen opens. */
object Startup {
    fun run() {
        val context = BaseApplication.appContext ?: return
        context.startService(Intent(context, PlayerService::class.java))
    }
}
