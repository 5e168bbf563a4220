package mainscreen

import android.content.pm.ApplicationInfo
import com.at.BaseApplication

/** Whether debug features are on: in a debuggable build, or on a test device. */
object DebugFlags {
    var isDebug = BaseApplication.appContext?.applicationInfo?.let { it.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 } == true
}
