package app.services

import android.app.Activity
import android.graphics.drawable.Drawable
import com.at.components.options.Options
import util.UiUtils

object ServiceHelper {
    /**
     * Shows on [activity] the theme stored in Options: light or dark, and for the image themes
     * (10 to 12) the image Options.customTheme as its background. Callable from any thread.
     */
    fun applyTheme(activity: Activity) = activity.runOnUiThread {
        UiUtils.configureActivity(activity)
        val image = if (Options.theme in 10..12) Drawable.createFromPath(Options.customTheme) else null
        activity.window.setBackgroundDrawable(image)
    }
}
