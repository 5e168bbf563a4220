package util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatDelegate
import com.at.components.options.Options

object UiUtils {
    /**
     * Shows on [activity] the theme stored in Options: the light or dark look, and for the image
     * themes (10 to 12) the image Options.customTheme as its window's background. Done before the
     * activity makes its window, and again when a theme is applied.
     */
    fun configureActivity(activity: Activity) {
        AppCompatDelegate.setDefaultNightMode(if (Options.light) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES)
        if (Options.theme in 10..12) activity.window.setBackgroundDrawable(Drawable.createFromPath(Options.customTheme))
    }

    fun dpToPx(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
