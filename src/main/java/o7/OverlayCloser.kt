package o7

import android.view.ViewGroup
import com.at.BaseApplication

/** Takes the main screen's overlay off the screen. */
class OverlayCloser(animate: Boolean, kind: Int) : Runnable {
    override fun run() {
        val activity = BaseApplication.mainActivity ?: return
        val overlay = activity.overlayLayout ?: return
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        activity.overlayLayout = null
    }
}
