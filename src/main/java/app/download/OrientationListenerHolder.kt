package app.download

import android.content.pm.ActivityInfo
import android.view.OrientationEventListener
import app.playback.tasks.PlaybackController
import com.at.BaseApplication

/**
 * Watches how the device is held while the main screen is in front: turning it sideways while a
 * video shows in the open player switches to fullscreen landscape.
 */
object OrientationListenerHolder {
    val listener = lazy {
        object : OrientationEventListener(BaseApplication.appContext) {
            override fun onOrientationChanged(degrees: Int) {
                val activity = BaseApplication.mainActivity ?: return
                val sideways = degrees in 60..120 || degrees in 240..300
                if (sideways && !activity.fullscreenRequested && PlaybackController.isVideoActive() &&
                    !PlaybackController.isPanelLocked && activity.isBottomSheetExpanded()
                ) {
                    activity.fullscreenRequested = true
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }
        }
    }
    val orientationListener get() = listener
}
