package app.playback.tasks

import android.view.View
import com.at.BaseApplication

/** Hides the Cast button of the main screen. */
fun hideMediaRouteButton() {
    BaseApplication.mainActivity?.castIcon?.visibility = View.GONE
}
