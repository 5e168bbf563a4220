package mainscreen

import android.content.Intent
import android.view.View
import app.artist.Track
import app.playback.tasks.PlaybackController
import com.at.BaseApplication
import com.at.ui.dialogs.PlaybackSpeedPicker
import s2.ListHelper

/** Player buttons that act on the current track: 0 split screen, 1 playback speed, 2 ask the assistant about it. */
class SimpleClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = BaseApplication.mainActivity ?: return
        val track: Track = PlaybackController.currentTrack()
        when (kind) {
            0 -> ListHelper.openSplitScreen(track)
            1 -> activity.startActivity(Intent(activity, PlaybackSpeedPicker::class.java))
            2 -> activity.openChat(track.buildDisplayName(), "")
        }
    }
}
