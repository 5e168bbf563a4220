/*
 * Shows the speed choices as a single-choice dialog over an otherwise empty activity. A pick
 * stores the speed in the companion's shared state and applies it to the player session, and any
 * dismissal finishes the activity.
 */
package com.at.ui.dialogs

import android.app.AlertDialog
import android.media.PlaybackParams
import android.os.Bundle
import app.playback.tasks.ErrorReporter
import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.player.PlayerService

/** Picks the playback speed of the player, from half to double speed. */
class PlaybackSpeedPicker : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each label is the Float's text plus "x", so 0.75f becomes "0.75x" and 1f becomes "1.0x".
        val labels = SPEEDS.map { "${it}x" }.toTypedArray()
        // The checked row is SPEEDS.indexOf(speed); a speed not in the list gives -1, so no row is
        // checked.
        AlertDialog.Builder(this, ToastUtils.dialogTheme)
            .setTitle(R.string.playback_speed)
            .setSingleChoiceItems(labels, SPEEDS.indexOf(speed)) { dialog, which ->
                setSpeed(SPEEDS[which])
                // Dismissing also runs the dismiss listener, which finishes the activity.
                dialog.dismiss()
            }
            .setOnDismissListener { finish() }
            .show()
    }

    companion object {
        val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
        /**
         * The speed lives in the companion, so it outlasts this activity; only setSpeed changes
         * it.
         */
        var speed = 1f
            private set

        /** Plays at [value] times the normal speed from now on. */
        fun setSpeed(value: Float) {
            speed = value
            // With no session, the value is only stored.
            val player = PlayerService.session ?: return
            try {
                // The playing state is read before the params are set, so a player that was not
                // playing is paused again afterwards.
                val playing = player.isPlaying
                player.playbackParams = PlaybackParams().setSpeed(value)
                if (!playing) player.pause()
            } catch (e: IllegalStateException) {
                // The speed stays stored even when applying it fails.
                ErrorReporter.reportError(e, false)
            }
        }
    }
}
