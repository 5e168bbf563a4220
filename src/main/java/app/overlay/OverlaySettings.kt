/*
 * Picks the window type for windows drawn over other apps.
 */
package app.overlay

import android.os.Build
import android.view.WindowManager

/** Windows shown over other apps. */
object OverlaySettings {
    /**
     * Uses the application overlay type from API 26 on, and the deprecated phone type on earlier
     * versions.
     */
    @Suppress("DEPRECATION")
    val windowType
        get() = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
}
