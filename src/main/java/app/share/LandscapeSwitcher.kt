/*
 * Applies the current track to the activity and expands its bottom sheet. For a video track it
 * also requests fullscreen and landscape orientation.
 */
package app.share

import android.content.pm.ActivityInfo
import app.artist.Track
import com.at.MainActivity

class LandscapeSwitcher(
    private val activity: MainActivity,
    private val item: Track,
) {

    fun run() {
        MainActivity.applyCurrentTrack(activity)
        activity.expandBottomSheet()
        MainActivity.applyCurrentTrack(activity)
        if (item.isVideo()) {
            activity.fullscreenRequested = true
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
