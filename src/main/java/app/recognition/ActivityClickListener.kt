/*
 * Handles a click by closing the activity for action 0, or for any other action hiding the
 * not-found state, listening again and restarting the progress animation.
 */
package app.recognition

import android.view.View
import com.at.recognition.ShazamActivity

class ActivityClickListener(
    private val activity: ShazamActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.finish()
            else -> {
                activity.showNotFound(false)
                activity.startListening()
                activity.progressView.let { it.animationHandler.post(it.animationRunnable) }
            }
        }
    }
}
