package app.download

import android.app.Activity
import android.view.WindowManager

/** The screen brightness of an activity's window: dimmed for the pocket screen, then given back to the system. */
object ScreenUtils {
    fun dimScreen(activity: Activity) = setBrightness(activity, 0.01f)

    fun restoreScreen(activity: Activity) = setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)

    private fun setBrightness(activity: Activity, brightness: Float) {
        val window = activity.window
        window.attributes = window.attributes.apply { screenBrightness = brightness }
    }
}
