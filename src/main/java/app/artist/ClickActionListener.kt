/*
 * Routes a dialog click to one of four actions chosen by the integer type fixed at construction.
 * Type 0 launches TrackCoroutine for a track, type 1 checks a playlist name and passes it to
 * PlaylistNameCoroutine, type 2 uses the alarm sound for a track or opens a time picker, and any
 * other type forwards to the in-app message prompt handler. The untyped slots key, k1 and k2 carry
 * each action's inputs, and onClick casts them back by type, so the constructor caller must supply
 * objects of the types that branch expects.
 */
package app.artist

import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.media.RingtoneManager
import android.net.Uri
import android.text.format.DateFormat
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.download.AppUtils
import app.download.DialogColorListener
import app.download.SetSoundBlock
import app.download.TimeSetListener
import app.playlist.ui.PlaylistNameCoroutine
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.onesignal.inAppMessages.IInAppMessage
import com.onesignal.inAppMessages.internal.InAppMessagePromptHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar

// One listener class for several dialogs; `type` selects which action a click runs.
class ClickActionListener : DialogInterface.OnClickListener {

    /**
     * Values 0, 1 and 2 have their own branches in onClick, and every other value goes to the
     * in-app prompt branch.
     */
    val type: Int
    /**
     * key, k1 and k2 are typed Any so that one class can carry any branch's arguments; their real
     * types are set only by the casts in onClick.
     */
    val key: Any
    val k1: Any
    val k2: Any

    /**
     * General form: arguments are stored as given, so a mismatch with type shows up as a
     * ClassCastException only when a click arrives.
     */
    constructor(type: Int, key: Any, k1: Any, k2: Any) {
        this.type = type
        this.key = key
        this.k1 = k1
        this.k2 = k2
    }

    /**
     * Alarm-dialog form that fixes type 2; attr goes to k1 and track to k2, matching the casts in
     * that branch, where track feeds the sound save and attr the time picker.
     */
    constructor(activity: Activity, track: Track, attr: Track) {
        type = 2
        key = activity
        k1 = attr
        k2 = track
    }

    /**
     * which is the clicked item index; only branch 2 reads it, and the prompt branch forwards it
     * unchanged.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> {
                val fragment = key as Fragment
                val activity = k1 as MainActivity
                val track = k2 as Track
                // Running in the fragment's view lifecycle scope ties the work to that view, so it
                // is cancelled when the view is destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block = TrackCoroutine(activity, track))
            }

            1 -> {
                val input = key as EditText
                val owner = k1 as LifecycleCoroutineScope
                val callback = k2 as Function2<*, *, *>
                val context = BaseApplication.currentActivity
                // Nothing happens, not even the save, unless a current activity exists and is
                // neither destroyed nor finishing.
                if (context != null && !context.isDestroyed && !context.isFinishing) {
                    val inputText = input.text.toString()
                    when {
                        // The limit counts characters: a 50-character name is saved, while 51
                        // characters shows the too-long toast and saves nothing.
                        inputText.length > 50 -> {
                            val msg = context.getString(R.string.playlist_name_too_long)
                            ToastUtils.show(context, Toast.LENGTH_LONG, msg)
                        }
                    
                        else -> {
                            owner.launch(Dispatchers.IO, block = PlaylistNameCoroutine(callback, inputText))
                        }
                    }
                }
            }

            2 -> {
                val activity = key as Activity
                val track = k2 as Track
                val attr = k1 as Track
                // Both items use the alarm sound type: which 0 hands the track's URI to
                // SetSoundBlock, which 1 opens a time picker, and any other index does nothing.
                val soundType = RingtoneManager.TYPE_ALARM
                when (which) {
                    0 -> {
                        val fileAndUri = AppUtils.trackFileAndUri(activity, track, soundType)
                        val uri = fileAndUri.second
                        // An empty URI skips the save; the launch also needs a current activity
                        // for which AppUtils.canSave is true, and it runs in that activity's
                        // scope.
                        if (uri != Uri.EMPTY) {
                            val currentActivity = BaseApplication.currentActivity
                            if (currentActivity != null && AppUtils.canSave(currentActivity)) {
                                currentActivity.lifecycleScope.launch(Dispatchers.IO, block = SetSoundBlock(activity, soundType, uri, true))
                            }
                        }
                    }

                    1 -> {
                        val c = Calendar.getInstance()
                        val hourOfDay = c.get(Calendar.HOUR_OF_DAY)
                        val minute = c.get(Calendar.MINUTE)
                        // The picker starts at the current local hour and minute; when
                        // Options.light is set, the device-default light theme replaces the dark one.
                        val timePickerDialog = TimePickerDialog(activity, if (Options.light) AlertDialog.THEME_DEVICE_DEFAULT_LIGHT else AlertDialog.THEME_DEVICE_DEFAULT_DARK, TimeSetListener(activity, attr), hourOfDay, minute, DateFormat.is24HourFormat(activity))
                        // The show listener is attached before show() so that it is in place when
                        // the dialog appears.
                        val dialogColorListener = DialogColorListener(timePickerDialog)
                        timePickerDialog.setOnShowListener(dialogColorListener)
                        timePickerDialog.show()
                    }
                }
            }

            else -> {
                val fragment = key as InAppMessagePromptHandler
                val builder = k1 as IInAppMessage
                val children = k2 as List<*>
                // Any type other than 0, 1 or 2 reaches this point and passes the dialog and index
                // to the handler's static click routine.
                InAppMessagePromptHandler.onPromptDialogClick(fragment, builder, children, dialog, which)
            }
        }
    }
}
