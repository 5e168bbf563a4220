package app.playback.tasks

import android.view.View
import com.at.MainActivity

/** The Exit button of the exit panel: stops playback and leaves the app. */
class MainClickListener(private val activity: MainActivity, kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        PlaybackController.stop()
        activity.finishAffinity()
    }
}
