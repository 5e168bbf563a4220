package tasks

import android.app.Activity
import android.content.DialogInterface
import app.artist.Track
import app.playback.tasks.PlaybackController
import app.ui.listeners.ToastUtils

/** Opens [track] on YouTube; [pauseFirst] pauses it here first, when it was playing as a video. */
class WatchOnYoutubeCallback(private val activity: Activity, private val track: Track, private val pauseFirst: Boolean) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (pauseFirst) PlaybackController.pauseYouTube()
        val url = track.url()
        ToastUtils.openUrl(activity, if (url.contains("youtu")) url else "https://www.youtube.com/watch?v=" + track.providerId)
    }
}
