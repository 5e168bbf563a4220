package util

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.at.components.options.Options

object UiUtils {
    /** Picks the light or dark look chosen in the options; done before the activity makes its window. */
    fun configureActivity(activity: Activity) {
        AppCompatDelegate.setDefaultNightMode(if (Options.light) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES)
    }

    fun dpToPx(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
