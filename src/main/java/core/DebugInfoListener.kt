/*
 * Once the token task completes, shares its result as plain text through the system chooser, with
 * a subject line, titled with the share-via string.
 */
package core

import android.content.Intent
import atradio.app.R
import com.at.MainActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Offers the device's push token to share, for testers. */
class DebugInfoListener(private val activity: MainActivity) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        // A failed task has no result, so nothing is offered.
        if (!task.isSuccessful) return
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "FCM id").putExtra(Intent.EXTRA_TEXT, task.result)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)))
    }
}
