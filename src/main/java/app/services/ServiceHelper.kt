package app.services

import android.app.Activity
import util.UiUtils

object ServiceHelper {
    /** Shows on [activity] the theme stored in Options (UiUtils.configureActivity). Callable from any thread. */
    fun applyTheme(activity: Activity) = activity.runOnUiThread {
        UiUtils.configureActivity(activity)
    }
}
