/*
 * Returns a coroutine block that sets a system default sound and reports a failure instead of
 * throwing it.
 */
package app.download

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import app.playback.tasks.ErrorReporter
import app.ui.listeners.ToastUtils
import atradio.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Makes [uri] the system sound of [type] (RingtoneManager.TYPE_*), saying so when [notify]. */
fun SetSoundBlock(context: Context, type: Int, uri: Uri, notify: Boolean): suspend CoroutineScope.() -> Unit = {
    try {
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri)
        // The toast is shown on the main thread because the block may run on a background
        // dispatcher.
        if (notify) withContext(Dispatchers.Main) { ToastUtils.show(context, R.string.ringtone_set) }
    } catch (e: Exception) {
        ErrorReporter.reportError(e, false)
    }
}
