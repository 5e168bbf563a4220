/*
 * Runnable that swaps a file item's spinner for its primary view in mode 0, or its secondary view
 * in any other mode.
 */
package app.feed

import android.view.View
import app.playback.tasks.PlaybackController

class HolderVisibilityTask(
    private val holder: FileItem,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // While playback is busy or the holder is locked nothing changes, so the spinner
                // stays visible.
                if (!PlaybackController.isBusy && !holder.isLocked) {
                    holder.primaryView.visibility = View.VISIBLE
                    holder.spinner.visibility = View.GONE
                }
            }
            else -> {
                if (!PlaybackController.isBusy && !holder.isLocked) {
                    holder.secondaryView.visibility = View.VISIBLE
                    holder.spinner.visibility = View.GONE
                }
            }
        }
    }
}
