/*
 * Handles taps for many buttons with one listener class, choosing the action by the integer kind
 * given at construction. Each tap first reads the current track from the playback controller, then
 * acts on that track, on the activity or on the shared Options. Some kinds share a branch: 7 and
 * 17 open the paywall with a different source label, and 8 and 19 both toggle between play and
 * pause.
 */
package mainscreen

import analytics.Analytics
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.artist.TrackActionHandler
import app.download.AppUtils
import app.feed.LoadAndShowTask
import app.playback.tasks.PlaybackController
import atradio.app.R
import com.at.MainActivity
import com.at.components.equalizer.EqActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.bumptech.glide.CommonHelpers
import common.AppUtils as PaywallUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import s2.PowerSaver

/** The buttons of the player sheet, the drawer header and the toolbar; [kind] tells which one was tapped. */
class MainClickListener(private val activity: MainActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The track is read once per tap, so every branch acts on the same track.
        val track = PlaybackController.currentTrack()
        when (kind) {
            3 -> AppUtils.downloadTrack(activity, track, activity.downloadProgress, activity.downloadButton) { activity.updateDownloadButton(track) }
            4 -> {
                // The flag is flipped on the track object itself, then reported and redrawn so the
                // screen shows the new state.
                track.favorite = !track.favorite
                activity.sendAnalyticsHit(track)
                activity.displayTrack(track)
            }
            5 -> CommonHelpers.shareTrack(track)
            6 -> activity.openSettings()
            7, 17 -> PaywallUtils.openPaywall(activity, if (kind == 7) "drawer" else "player", false, false)
            // Pausing goes through the activity, while starting goes through the controller.
            8, 19 -> if (PlaybackController.isPlaying) activity.pausePlayer() else PlaybackController.play()
            9 -> activity.toggleQueue()
            // A song without lyrics has them searched for, as the lyrics panel's Search button does.
            10 -> if (!Options.lyrics && track.lyrics.isEmpty()) Analytics.showLyrics(activity, track) else {
                Options.lyrics = !Options.lyrics
                // Opening lyrics turns the queue off so both panels never show at once, but
                // closing lyrics leaves the queue setting as it was.
                if (Options.lyrics) Options.queue = false
                activity.updateLyrics(true)
                activity.refreshLayoutState()
            }
            11 -> PowerSaver.start(activity)
            12 -> {
                activity.fullscreenRequested = true
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            13 -> activity.openOptionsMenu()
            14 -> activity.startActivity(Intent(activity, EqActivity::class.java))
            // This reuses SimpleClickListener's kind 1, which opens the playback-speed screen.
            15 -> SimpleClickListener(1).onClick(v)
            16 -> {
                Options.shuffle = !Options.shuffle
                activity.updateShuffleButton()
            }
            18 -> PlayerService.instance?.previous()
            20 -> activity.expandBottomSheet()
            21 -> PlayerService.instance?.next(true)
            22 -> {
                // Repeat cycles through 0, 1 and 2, and from 2 it returns to 0 because (2 + 1) % 3
                // is 0.
                Options.repeat = (Options.repeat + 1) % 3
                activity.updateRepeatButton()
            }
            23 -> activity.collapseBottomSheet()
            24 -> {
                PlaybackController.stop()
                activity.resetBottomSheet()
            }
            // In radio mode this shows recommended songs; otherwise it opens the same dialog as
            // kind 28.
            25 -> if (PlaybackController.isRadioMode()) activity.showRecommendedSongs() else activity.showWatchOnYoutubeDialog(false)
            // The handler is invoked as a function in a main-thread coroutine of the activity's
            // lifecycle scope, so it is cancelled if the activity is destroyed.
            26 -> activity.lifecycleScope.launch(Dispatchers.Main) { TrackActionHandler(activity, track)() }
            27 -> {
                Options.playlistRadarOpened = true
                (v as? android.widget.TextView)?.setText(R.string.playlist_radar)
                // The YouTube playlists (search type 101) of the song's name; the sheet collapses to show them.
                activity.lifecycleScope.launch(Dispatchers.IO) { LoadAndShowTask(activity, track.buildDisplayName(), 101, 0L, false).run() }
                activity.collapseBottomSheet()
            }
            28 -> activity.showWatchOnYoutubeDialog(false)
        }
    }
}
