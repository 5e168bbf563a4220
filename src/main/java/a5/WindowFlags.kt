package a5

import android.app.Activity

/** Undoes, from API 27, what lets the activity show over the lock screen and wake the screen. */
object WindowFlags {
    fun clearShowWhenLocked(activity: Activity) = activity.setShowWhenLocked(false)
    fun clearTurnScreenOn(activity: Activity) = activity.setTurnScreenOn(false)
}
