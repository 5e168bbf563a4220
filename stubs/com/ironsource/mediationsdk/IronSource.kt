// Stand-in for the IronSource ad mediation SDK, which can't run here: no ad is ever loaded. It only
// keeps, as the SDK does, the activity it was told is in front, so its ads would show over that one.
package com.ironsource.mediationsdk

import android.app.Activity
import java.lang.ref.WeakReference

object IronSource {
    var resumedActivity = WeakReference<Activity>(null)
        private set

    fun onResume(activity: Activity) {
        resumedActivity = WeakReference(activity)
    }

    fun onPause(activity: Activity) {
        if (resumedActivity.get() === activity) resumedActivity = WeakReference(null)
    }
}
