package mainscreen

import com.at.MainActivity

/** Start-up work of the main screen: 4 watches the device's media for changes, 5 loads the local library. */
class MainRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 4) activity.registerMediaObserver() else activity.loadLibraryAsync()
    }
}
