package b5

import android.content.Context
import android.view.View
import analytics.Analytics
import com.at.BaseApplication

object AppUtils {
    /** The main screen's cast view (its icon and text), which the floating player carries while casting. */
    fun castLayout(context: Context): View? = BaseApplication.mainActivity?.castIcon?.parent as View?

    /** Records [event]; [withTrack] adds the current track's title, [once] keeps it to once per run. */
    fun logEvent(context: Context, event: String, withTrack: Boolean, once: Boolean) {
        if (once && !logged.add(event)) return
        if (withTrack) Analytics.logEvent(event, arrayOf("track", app.playback.tasks.PlaybackController.currentTrack().buildDisplayName()))
        else Analytics.logEvent(event)
    }

    private val logged = HashSet<String>()
}
