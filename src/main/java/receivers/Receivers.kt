package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.playback.tasks.PlaybackController
import com.at.BaseApplication
import com.at.player.PlayerService

/** The receivers the main screen registers while it lives. */
object Receivers {
    /** The picture-in-picture controls: "prev", "play_pause" and "next". */
    val mediaButtonReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "prev" -> PlayerService.instance?.previous()
                "next" -> PlayerService.instance?.next(true)
                "play_pause" -> if (PlaybackController.isPlaying) PlayerService.instance?.pause(true) else PlaybackController.play()
            }
        }
    }

    /** Home or recent apps pressed (system dialogs closed): a playing video goes on in picture-in-picture. */
    val systemDialogReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val activity = BaseApplication.mainActivity ?: return
            if (activity.shouldEnterPip()) activity.startPictureInPicture()
        }
    }
}
