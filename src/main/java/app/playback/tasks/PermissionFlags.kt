package app.playback.tasks

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.PowerManager
import android.text.format.DateUtils
import app.download.ApiUrls
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options

/** App-wide flags: the kind of build, permissions the app holds, and modes set for this install. */
object PermissionFlags {
    /** A debuggable build. */
    val debug get() = BaseApplication.appContext?.applicationInfo?.let { it.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 } == true
    val debugLogging get() = debug

    /** The app may keep running in the background: battery optimisation is lifted for it. */
    val batteryOptimizationIgnored: Boolean
        get() {
            val context = BaseApplication.appContext ?: return false
            return (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)
        }

    /** Restricted mode, the setting "restricted_mode". */
    val restrictedMode get() = ApiUrls.setting("restricted_mode").toBoolean()

    /** The notification prompt rests: refused three times, or shown less than a day ago. */
    val suppressed get() = Options.notificationsDeniedTimes >= 3 ||
        System.currentTimeMillis() - Options.notificationsLastTimeAsked < DateUtils.DAY_IN_MILLIS

    /** An image shown for every theme instead of its own, -1 for none. */
    var imageResId = -1

    /** Images shown while artwork loads. */
    val placeholders = intArrayOf(R.drawable.art1, R.drawable.art2)
}
