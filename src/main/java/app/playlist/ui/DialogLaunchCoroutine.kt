/*
 * Runs the new-playlist dialog from a coroutine, passing on the picking dialog's scope and
 * callback.
 */
package app.playlist.ui

import app.util.AppUtils
import com.at.MainActivity

class DialogLaunchCoroutine(private val dialog: AddToPlaylistDialog, private val activity: MainActivity) {
	/**
	 * The argument is never used.
	 */
	suspend operator fun invoke(coroutineScope: Any?) {
		AppUtils.showNewPlaylistDialog(dialog.scope, activity, dialog.callback)
	}
}
