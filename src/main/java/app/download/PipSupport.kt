/*
 * Builds the picture-in-picture window and its controls, then enters the mode. A caller takes a
 * 16:9 builder from newParamsBuilder, adds the previous, play/pause and next actions with
 * setActions, builds the params and passes them to enterPip. Each action fires the PendingIntent
 * it was given.
 */
package app.download

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.graphics.drawable.Icon
import android.util.Rational
import atradio.app.R
import com.at.BaseApplication

/** Picture-in-picture: a 16:9 window with previous, play/pause and next controls. */
object PipSupport {
    fun newParamsBuilder(): PictureInPictureParams.Builder = PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9))

    fun previousAction(icon: Icon, intent: PendingIntent) = action(icon, R.string.pip_previous, intent)
    fun playPauseAction(icon: Icon, intent: PendingIntent) = action(icon, R.string.pip_play_pause, intent)
    fun nextAction(icon: Icon, intent: PendingIntent) = action(icon, R.string.pip_next, intent)

    private fun action(icon: Icon, titleRes: Int, intent: PendingIntent): RemoteAction {
        // With no application context the title is empty. The same text is used as both the
        // action's title and its content description.
        val title = BaseApplication.appContext?.getString(titleRes).orEmpty()
        return RemoteAction(icon, title, title, intent)
    }

    fun setActions(builder: PictureInPictureParams.Builder, actions: List<RemoteAction>) {
        builder.setActions(actions)
    }

    fun enterPip(activity: Activity, params: PictureInPictureParams) = activity.enterPictureInPictureMode(params)
}
