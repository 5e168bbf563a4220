package s2

import android.os.Handler
import android.os.Looper
import android.view.View
import app.download.ScreenUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity

/**
 * The pocket screen: a black overlay over the main screen while music plays in a pocket, with the
 * screen dimmed a few seconds after it shows. [handler] is set while it is on.
 */
object PowerSaver {
    var handler: Handler? = null

    fun start(activity: MainActivity) {
        activity.findViewById<View>(R.id.pp_power_saver_pip_base)?.visibility = View.VISIBLE
        handler = Handler(Looper.getMainLooper()).apply { postDelayed({ ScreenUtils.dimScreen(activity) }, 3000L) }
    }

    fun stop() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        val activity = BaseApplication.mainActivity ?: return
        activity.findViewById<View>(R.id.pp_power_saver_pip_base)?.visibility = View.GONE
        ScreenUtils.restoreScreen(activity)
    }
}
