/*
 * Puts the recognition screen into its not-found state by stopping and detaching the progress
 * animation, hiding the animated views and showing the not-found message.
 */
package app.recognition

import android.view.View
import com.at.recognition.ShazamActivity
import app.util2.ViewUtils

class UiResetter(
    private val activity: ShazamActivity,
) {
    suspend fun run() {
        activity.progressView.let { view ->
            view.stopped = true
            view.invalidate()
            ViewUtils.clear(view.animationHandler)
            view.animator?.cancel()
            view.animator?.end()
            view.animator?.removeAllUpdateListeners()
            view.animator?.removeAllListeners()
            // The ?. calls above let this run when no animator is set.
            view.animator = null
        }
        for (view in activity.getAnimatedViews()) {
            view.visibility = View.GONE
        }
        activity.showNotFound(true)
    }
}
