package services

import android.app.Activity
import android.content.Context

object ServiceHelper {
    /** Shows the stored theme on the activity of [context] (app.services.ThemeApplier), then runs [then]. */
    fun applyTheme(context: Context, then: () -> Unit) {
        (context as? Activity)?.let(app.services.ThemeApplier::applyTheme)
        then()
    }
}
