package util

import android.provider.Settings
import com.at.BaseApplication

object BuildChecks {
    /** Whether the app runs on a device of the store's test lab, which marks itself in the system settings. */
    fun isTestDevice(): Boolean {
        val resolver = BaseApplication.appContext?.contentResolver ?: return false
        return Settings.System.getString(resolver, "firebase.test.lab") == "true"
    }
}
