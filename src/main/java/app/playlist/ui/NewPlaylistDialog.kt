package app.playlist.ui

import android.app.AlertDialog
import androidx.lifecycle.LifecycleCoroutineScope
import app.artist.ClickActionListener
import app.ui.listeners.ToastUtils
import app.util.AppUtils
import atradio.app.R
import com.at.MainActivity

/**
 * Asks for the name of a new playlist. OK hands the name to [callback] in [scope]
 * (ClickActionListener type 1, which refuses names over 50 characters).
 */
fun AppUtils.showNewPlaylistDialog(scope: LifecycleCoroutineScope, activity: MainActivity, callback: Function2<*, *, *>?) {
    val (input, layout) = ToastUtils.createInputLayout(activity)
    AlertDialog.Builder(activity, ToastUtils.dialogTheme)
        .setTitle(R.string.new_playlist)
        .setView(layout)
        .setPositiveButton(R.string.ok, ClickActionListener(1, input, scope, callback ?: return))
        .setNegativeButton(R.string.cancel, null)
        .show()
}
