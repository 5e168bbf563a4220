package mainscreen

import android.view.View
import app.playback.tasks.PlaybackController
import com.at.MainActivity

/** A long press on the mini player's play button stops playback and puts the player away. */
class MainLongClickListener(private val activity: MainActivity, kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        PlaybackController.stop()
        activity.resetBottomSheet()
        return true
    }
}
