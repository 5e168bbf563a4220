package s6

import android.content.pm.PackageManager
import android.os.Build
import com.at.BaseApplication
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** States of the player sheet, and what this device and Android version offer. */
object BottomSheetUtils {
    fun isExpanded(behavior: BottomSheetBehavior<*>) = behavior.state == BottomSheetBehavior.STATE_EXPANDED
    fun isCollapsed(behavior: BottomSheetBehavior<*>) = behavior.state == BottomSheetBehavior.STATE_COLLAPSED

    /** Whether the main screen's player sheet is open (expanded). */
    fun isSheetOpen() = BaseApplication.mainActivity?.bottomSheetBehavior?.let { isExpanded(it) } == true

    /** Picture-in-picture with parameters: Android 8 on a device that offers it. */
    fun supportsPip() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        BaseApplication.appContext?.packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) == true

    /** Scoped storage applies from Android 10. */
    fun usesScopedStorage() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
