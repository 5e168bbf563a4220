/*
 * A Runnable that PlaylistLoader posts with a delay to show its loading dialog.
 */
package app.youtubeplaylist

import android.app.ProgressDialog
import app.download.AppUtils
import atradio.app.R

class ProgressDelayTask(private val owner: PlaylistLoader, private val mode: Int) : Runnable {
    override fun run() {
        // Mode 0 shows an indeterminate dialog only when online; other modes do nothing.
        when (mode) {
            0 -> { // show
                if (AppUtils.isOnline()) {
                    owner.progressDialog = ProgressDialog.show(
                        owner.context, "",
                        owner.context.getString(R.string.loading), true
                    )
                }
            }

            else -> { // nothing to do
            }
        }
    }
}
