package o7

import com.at.BaseApplication

/** Shows the ad-free state again on the main screen. */
class RefreshTask(stopping: Boolean, kind: Int) : Runnable {
    override fun run() {
        BaseApplication.mainActivity?.updateAdFreeState()
    }
}
