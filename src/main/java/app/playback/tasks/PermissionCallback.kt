package app.playback.tasks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.lifecycle.lifecycleScope
import com.at.MainActivity
import events.ReloadOfflineAdaptersEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The step that waits for a permission, by [action]: 2 opens the screen that lets the app write
 * system settings, 3 starts song recognition, 4 reads the library again and reloads the offline
 * lists, 5 asks the alarm's time, then its song; other actions need nothing more once allowed.
 * It is also the OK button of the asking dialog.
 */
class PermissionCallback(private val activity: Activity, private val action: Int) : () -> Unit, DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = invoke()

    override fun invoke() {
        val main = activity as? MainActivity
        when (action) {
            2 -> activity.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName)))
            3 -> main?.startRecognition()
            4 -> {
                main?.loadLibraryAsync()
                EventBus.getDefault().post(ReloadOfflineAdaptersEvent())
            }
            5 -> main?.lifecycleScope?.launch { MainActivity.showAlarmTimePicker(main) }
        }
    }
}
