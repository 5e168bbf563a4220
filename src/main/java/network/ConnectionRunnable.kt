package network

import app.download.AppUtils
import com.at.BaseApplication

/** Tells the user, on the main screen, that there is no connection. */
class ConnectionRunnable(connected: Boolean, kind: Int) : Runnable {
    override fun run() {
        BaseApplication.mainActivity?.let { AppUtils.showNetworkWarning(it) }
    }
}
