package app.services

import android.app.Activity
import com.at.components.options.Options
import util.UiUtils

object ThemeApplier {
    /** Shows on [activity] the theme stored in Options (UiUtils.configureActivity); a theme without an image takes the image away. Callable from any thread. */
    fun applyTheme(activity: Activity) = activity.runOnUiThread {
        UiUtils.configureActivity(activity)
        if (Options.theme !in 10..12) activity.window.setBackgroundDrawable(null)
    }
}
