package device

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.at.BaseApplication

object DeviceSupport {
    /**
     * The smart floating player draws over other apps: from Android 8 (application overlays), and
     * not on low-RAM devices, which do not grant that permission.
     */
    fun isSmartFloatingSupported(): Boolean {
        val manager = BaseApplication.appContext?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager?.isLowRamDevice != true
    }
}
