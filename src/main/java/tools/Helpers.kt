package tools

import android.app.Activity
import androidx.fragment.app.Fragment
import app.download.AppUtils
import app.download.StringCodec

/** The remote configuration's state, and whether screens are still usable. */
object Helpers {
    /** Set once the remote configuration has been read. */
    var configLoaded = false

    fun decodeConfig(config: String) = StringCodec.decode(config)
    fun isActivityUsable(activity: Activity) = AppUtils.isActivityActive(activity)
    fun isFragmentUsable(fragment: Fragment) = AppUtils.isFragmentActive(fragment)
}
