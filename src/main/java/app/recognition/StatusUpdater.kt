/*
 * Steps the status label through five messages while recognition runs, with each runnable showing
 * one message and posting the next step to the activity's handler 4 seconds later.
 */
package app.recognition

import atradio.app.R
import com.at.recognition.ShazamActivity

class StatusUpdater(
    private val activity: ShazamActivity,
    private val step: Int,
) : Runnable {
    // Each step shows its status text and schedules the next one
    override fun run() {
        // Starting from step 0, the texts appear at 0, 4, 8, 12 and 16 seconds, and step 4 or any
        // higher value shows the last text and ends the chain.
        when (step) {
            0 -> {
                activity.binding.msStatus.setText(this.activity.getString(R.string.please_wait))
                this.activity.handler.postDelayed(StatusUpdater(this.activity, 1), 4000)
            }

            1 -> {
                activity.binding.msStatus.setText(this.activity.getString(R.string.searching))
                this.activity.handler.postDelayed(StatusUpdater(this.activity, 2), 4000)
            }

            2 -> {
                activity.binding.msStatus.setText(this.activity.getString(R.string.expanding_search))
                this.activity.handler.postDelayed(StatusUpdater(this.activity, 3), 4000)
            }

            3 -> {
                activity.binding.msStatus.setText(this.activity.getString(R.string.this_is_tough))
                this.activity.handler.postDelayed(StatusUpdater(this.activity, 4), 4000)
            }

            else -> {
                activity.binding.msStatus.setText(this.activity.getString(R.string.last_try))
            }
        }
    }
}
