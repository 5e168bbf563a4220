/*
 * Handles the time picker's chosen time. With a track, the time is applied to that track at once.
 * Without one, the time is stored and the track selector opens.
 */
package app.download

import analytics.Analytics
import android.app.Activity
import android.app.TimePickerDialog
import android.widget.TimePicker
import app.artist.Track
import com.at.BaseApplication
import velnevia.TracksSelectorFragment

class TimeSetListener(val activity: Activity, val track: Track?) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // With no track yet, the time is kept in AppUtils.pendingHour/pendingMinute so it can be
        // applied after a track is picked.
        if (track == null) {
            AppUtils.pendingHour = hourOfDay
            AppUtils.pendingMinute = minute
            Analytics.showFragment(TracksSelectorFragment(), BaseApplication.currentActivity, "track_selector")
        } else AppUtils.applyTime(activity, hourOfDay, minute, track)
    }
}
