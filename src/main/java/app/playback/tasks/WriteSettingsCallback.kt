package app.playback.tasks

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.at.MainActivity

/** OK on the write-settings prompt opens the system page where the app is allowed to change system settings. */
class WriteSettingsCallback(private val activity: MainActivity, kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName)))
    }
}
