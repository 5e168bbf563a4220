package app.playback.tasks

import android.provider.Settings
import app.artist.Track
import com.at.MainActivity

/** Run on return from the system settings: sets [track] as the system sound once the app may write settings. */
class WriteSettingsBlock(private val activity: MainActivity, private val track: Track, kind: Int) : () -> Unit {
    override fun invoke() {
        if (Settings.System.canWrite(activity)) activity.setTrackAsSystemSound(track)
    }
}
