package com.at

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import atradio.app.R
import bh.s0_2
import com.applovin.impl.privacy.actions.k_2
import com.applovin.impl.sdk.l0_2
import com.at.components.GradientBorderLinearLayout
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.options.Options
import com.at.player.PlayerService
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import e.n_2
import java.lang.ref.WeakReference
import app.lyrics.LyricsFragment
import kotlinx.coroutines.launch
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.artist.Track
import mi.e_2
import o7.ServiceTask
import app.feed.PlayerFragment
import p2.a0_2
import q2.i_2
import rg.Block
import s6.BottomSheetUtils
import t7.PurchaseManager
import app.download.ChannelFactory
import app.download.DensityUtils
import app.playback.tasks.DialogCancelListener
import app.playback.tasks.DialogDismissListener
import app.playback.tasks.ErrorReporter
import app.playback.tasks.LoadAccountTask
import app.playback.tasks.OpenPlaylistTask
import app.playback.tasks.PlaybackController
import app.playback.tasks.PlayerPagerAdapter
import app.playback.tasks.SheetStateListener
import w6.AdBanner
import app.ui.listeners.BaseActivity
import app.ui.listeners.PlayerLock
import app.ui.listeners.ToastUtils
import z7.AdOverlay

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    var lastTimestamp: Long = 0
    var collapsedWidth: Int = 0
    var mainView: View? = null
    var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior<*>? = null
    var miniPlayerLayout: RelativeLayout? = null
    var artworkView: ImageView? = null
    var headerLayout: RelativeLayout? = null
    var contentContainer: FrameLayout? = null
    var leftPanel: ViewGroup? = null
    var overlayContainer: ViewGroup? = null
    var controlsLayout: RelativeLayout? = null
    var viewPager: ViewPager2? = null
    var sheetStateListener: SheetStateListener? = null
    var shadowView: View? = null
    var actionButton: ImageButton? = null
    var loadingProgress: ProgressBar? = null
    var queuePanel: LinearLayout? = null
    var lyricsPanel: LinearLayout? = null
    var shuffleIcon: ImageView? = null
    var coverView: ImageView? = null
    var nextButton: ImageView? = null
    var hintText: TextView? = null
    var downloadButton: ImageView? = null
    var downloadProgress: ProgressBar? = null
    var hearthisBranding: TextView? = null
    var artistText: TextView? = null
    var albumText: TextView? = null
    var fab: FloatingActionButton? = null
    var logoView: ImageView? = null
    var gradientBorderLayout: GradientBorderLinearLayout? = null
    var favoriteIcon2: ImageView? = null
    var fullscreenExpandIcon: ImageView? = null
    var coverView2: ImageView? = null
    var equalizerIcon: ImageView? = null
    var statusText: TextView? = null
    var started: Boolean = false
    var emptyView: View? = null
    var closeQueueButton: ImageView? = null
    var pipContainer: FrameLayout? = null
    var equalizerIcon2: ImageView? = null
    var accountTitle: TextView? = null
    var accountSubtitle: TextView? = null
    var selectedMenuItem: MenuItem? = null
    var accountName: String? = null
    var flag: Boolean = false
    var lyricsFragment: LyricsFragment? = null
    var currentFragmentRef: WeakReference<*>? = null
    var slideOffset = 0f
    /**
     * Volatile, so reads on other threads see the latest value.
     */
    @Volatile var appInForeground = false

    /**
     * These three values are added directly to screen pixel coordinates in getPanelBounds, with no
     * dp conversion.
     */
    var overlayTopMargin = 11
    var paddingDp = 16
    var overlayWidth = 66
    val mainHandler = Handler(Looper.getMainLooper())
    val isPipSupported: Boolean = false
    var accentColor: Int = 0

    fun showConfirmDialog(context: Context?, @StringRes msgRes: Int, action: Block) {
        // Below M nothing is shown, and the action never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            // Do not show a dialog on an activity that is already going away
            val activity = when (context) {
                is Activity -> context
                is ContextWrapper -> context.baseContext as? Activity
                else -> null
            }
            if (activity != null && (activity.isDestroyed || activity.isFinishing)) {
                return
            }

            val listener = k_2(1, this, context)
            // Cancel and dismiss are both handed the same action.
            val cancelListener = DialogCancelListener(action, 0)
            val dismissListener = DialogDismissListener(action, 0)
            if (context != null) {
                val dialog = n_2(context, ToastUtils.dialogTheme)
                dialog.c(msgRes)
                dialog.setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, cancelListener)
                    .b(true).g(dismissListener).j()
            }
        }
    }

    fun handlePipToggle() {
        if (Options.pip) {
            if (pipContainer != null) {
                if (BottomSheetUtils.supportsPictureInPicture() && isInPictureInPictureMode) {
                    e_2.I(this)
                    // The follow-up runs 500 ms later on the main thread.
                    mainHandler.postDelayed(l0_2(4), 500)
                } else {
                    s2.l_2.U()
                }
            }
        } else {
            stopPictureInPicture()
            // The service task is posted only while the service is running.
            PlayerService.instance?.let { PlayerService.handler.post(ServiceTask(it, 19)) }
        }
    }

    fun expandBottomSheet() {
        bottomSheetBehavior?.let {
            val coordinator: View = findViewById(R.id.ma_coordinator)
            it.L(coordinator.height)
            it.c(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    fun handleMediaPlaybackWidthScreenOnPower() {
        // The explainer is shown at most once, because markShown is called before the notification
        // is built.
        if (PlayerLock.isShown) {
            return
        }
        val power = getSystemService(Context.POWER_SERVICE) as PowerManager?
        if (power != null) {
            try {
                // Nothing to do while the screen is on
                if (power.isInteractive) return
            } catch (e: Exception) {
                ErrorReporter.reportError(e, false)
            }
        }
        if (PlayerService.instance != null && PlayerService.isPlaying()) {
            PlayerLock.markShown(this)
            if (!isDestroyed && !isFinishing) {
                val powerText = getString(R.string.notification_turn_on_power_saving)
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                val builder = a0_2(this, "power_saver_explainer")
                builder.z.icon = R.drawable.exo_notification_small_icon
                builder.s = 1
                builder.e(16, true)
                builder.z.icon = R.drawable.play_circle_24
                builder.r = -174560
                builder.f = a0_2.c(powerText)
                builder.z.vibrate = ToastUtils.vibratePattern
                builder.j = 2
                // On O and later the channel must exist before notify, or the notification is not
                // shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ChannelFactory.prepare()
                    val channel = ChannelFactory.create()
                    notificationManager?.createNotificationChannel(channel)
                }
                builder.j = 2

                val notification = builder.b()
                notification.defaults =
                    notification.defaults or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS
                // A fixed id of 2 means a repeat replaces the earlier notification instead of
                // stacking a new one.
                notificationManager?.notify(2, notification)
            }
            // This runs whenever something is playing, even if the activity is finishing and no
            // notification was posted.
            PlayerService.instance?.handleScreenOff()
        }
    }

    fun dispatchTouchToPager(event: MotionEvent) {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL
        ) {
            val pager = viewPager
            if (pager != null && pager.childCount > 0) {
                // Replay the event on the pager's inner view with screen coordinates
                viewPager?.getChildAt(0)?.onTouchEvent(
                    MotionEvent.obtain(
                        event.downTime, event.eventTime, event.action,
                        event.rawX, event.rawY, event.metaState
                    )
                )
            }
        }
    }

    fun toggleQueue() {
        Options.queue = !Options.queue
        // Switching the queue on forces lyrics off, but switching it off leaves lyrics as they
        // were.
        if (Options.queue) {
            // Queue and lyrics are not shown together
            Options.lyrics = false
            showLyrics("")
        }
        refreshLayoutState()
        startBackgroundSync()
    }

    fun openPlaylist(playlist: Playlist) {
        // An empty playlist is ignored.
        if (!playlist.items.isEmpty()) {
            lifecycleScope.launch(s0_2.c, block = OpenPlaylistTask(this, playlist, null))
        }
    }

    fun refreshLayoutState() {
        // The floating player is shown only in PiP mode with the sheet collapsed, and before the
        // layout update.
        if (Options.pip && isBottomSheetCollapsed()) {
            showFloatingPlayer()
        }
        updatePlayerLayout(isBottomSheetCollapsed())
    }

    // Topmost child fragment of the current host fragment
    val currentFragment: Fragment?
        get() {
            val hostFragment = currentFragment2
            // childFragmentManager throws on a fragment that is not attached, hence the isAdded
            // check; any other failure is reported and gives null.
            if (hostFragment != null && hostFragment.isAdded) {
                try {
                    val fragments = hostFragment.childFragmentManager.fragments
                    if (!fragments.isEmpty()) {
                        // The last fragment in the list is taken as the topmost one.
                        return fragments[fragments.lastIndex]
                    }
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, false)
                }
            }
            return null
        }

    fun updateQueueButtons(visible: Boolean) {
        // Both buttons stay hidden while the queue is open.
        DensityUtils.setVisible(coverView, visible && PlaybackController.hasVideo() && !Options.queue)
        DensityUtils.setVisible(
            nextButton,
            visible && PlaybackController.currentTrack().hasNext() && !Options.queue
        )
    }

    val currentPlaylistName: String
        get() {
            val track =
                if (viewPager?.adapter != null) (viewPager?.adapter as PlayerPagerAdapter?)?.getTrack(Options.playlistPosition) else null
            return track?.title ?: ""
        }

    fun updateDownloadButton(track: Track?) {
        if (track != null && PlaybackController.isNativePlayback()) {
            if (track.isDownloaded() || track.isLocal()) {

                downloadProgress?.visibility = View.INVISIBLE
                downloadButton?.visibility = View.VISIBLE
                downloadButton?.setImageResource(R.drawable.ic_done_24)

            } else if (track.downloadState == 3) {

                downloadProgress?.visibility = View.VISIBLE
                downloadButton?.visibility = View.INVISIBLE

            } else {

                downloadProgress?.visibility = View.INVISIBLE
                downloadButton?.visibility = View.VISIBLE
                downloadButton?.setImageResource(R.drawable.ic_file_download_24)
            }
        } else {

            // Non-native playback or no track hides both views.
            DensityUtils.setVisible(downloadButton, false)
            DensityUtils.setVisible(downloadProgress, false)

        }
    }

    val searchHint: String
        get() {
            // With no current fragment the hint is empty.
            val activeFragment = currentFragmentRef?.get() as PlayerFragment?
            return if (activeFragment != null) {
                val adapter = activeFragment.searchAdapter

                val actionHint = if (adapter.isSearching()) {
                    when (adapter.searchParams.type) {
                        100 -> "Search YouTube"
                        101 -> "Search YouTube playlists"
                        102 -> "Search YouTube albums"
                        120 -> "Search radio"
                        121 -> "Search radio playing now"
                        140 -> "Search download"
                        141 -> "Search podcasts"
                        190 -> "Search my songs"
                        else -> "unknown"
                    }
                } else {
                    getString(AdOverlay.searchHintRes())
                }

                val pageType = adapter.pageType
                var pageTitle = ""
                if (pageType > 0) {
                    val titles = PlaylistUtils.tabKeys
                    // Only page types 1 to 20 index tabKeys; 0 or 21 and above add no page title.
                    if (pageType < 21) pageTitle = titles[pageType]
                }
                if (!pageTitle.isBlank()) "$actionHint $pageTitle" else actionHint
            } else ""
        }


    fun updateLyrics(fresh: Boolean) {
        // With fresh false this method does nothing.
        if (fresh) {
            // Lyrics are switched on but the track has none: switch them off
            if (Options.lyrics && PlaybackController.currentTrack().lyrics.isEmpty()) {
                Options.lyrics = false
                updateLyricsIcon("")
                return
            }

            // Lyrics view already visible: only refresh the fragment's state
            if (Options.lyrics && lyricsPanel?.visibility == View.VISIBLE) {
                lyricsFragment?.let { lf ->
                    val rawLyrics = PlaybackController.currentTrack().lyrics
                    // The same padded string is compared against lyricsText below, so any change
                    // to the padding must also be made wherever lyricsText is set.
                    val rawLines = "\n\n\n\n\n\n\n\n\n\n\n$rawLyrics\n\n\n\n\n\n\n\n\n\n"
                    lf.lyricsLines.value = ii.b_2.m(rawLines)
                    // The lines are reassigned on every call, but the text only when it differs.
                    if (lf.lyricsText.value != rawLines) lf.lyricsText.value = rawLines
                }
                return
            }

            lyricsPanel?.let { r2.b_2.A(it, Options.lyrics) }
            updateLyricsIcon(PlaybackController.currentTrack().lyrics)

            if (Options.lyrics) {
                showLyrics(PlaybackController.currentTrack().lyrics)
            }
        }
    }

    fun updateLayoutVisibility(hasMedia: Boolean) {
        // For audio-only native playback the left panel stays hidden whatever the queue and lyrics
        // options say.
        if (!PlaybackController.hasVideo() && !PlaybackController.isWebPlayback()) {
            DensityUtils.setVisibleOrGone(leftPanel, false)
        } else {
            // Queue/Lyrics Visibility
            DensityUtils.setVisibleOrGone(leftPanel, Options.queue || Options.lyrics)

            if (Options.pip) {
                if ((Options.queue || Options.lyrics) && isBottomSheetCollapsed()) {
                    attachFloatingPlayer(leftPanel)
                }
            } else {
                PlaybackController.setPlayerBounds(getPanelBounds(false), 0f, false)
            }
        }

        // Content Visibility
        DensityUtils.setVisibleOrGone(contentContainer, !Options.queue && !Options.lyrics)

        // Every icon in this row hides while the queue is open or there is no media.
        val showIcons = !Options.queue && hasMedia
        DensityUtils.setVisible(coverView2, showIcons)
        DensityUtils.setVisible(
            fullscreenExpandIcon,
            showIcons && (PlaybackController.hasVideo() || PlaybackController.isWebPlayback())
        )
        DensityUtils.setVisible(
            equalizerIcon,
            showIcons && PlaybackController.isNativePlayback() && !PlaybackController.isWebPlayback()
        )
        DensityUtils.setVisible(closeQueueButton, showIcons)
        DensityUtils.setVisibleOrGone(queuePanel, Options.queue)

        // Mini player height: 16dp handle in queue mode, 54dp otherwise
        miniPlayerLayout?.layoutParams?.height =
            DensityUtils.dpToPx(this@MainActivity, if (Options.queue && hasMedia) 16 else 54)

        // Queue Button Accent Color
        DensityUtils.tintBackground(
            if (Options.queue) accentColor else Color.TRANSPARENT,
            logoView?.background
        )
    }

    fun getBottomSheetPeekHeight(): Int {
        // Non-premium users get room for the ad banner as well: with a banner 50 dp high, the peek
        // is 104 dp.
        return DensityUtils.dpToPx(this, if (!PurchaseManager.isPremium()) 54 + AdBanner.heightDp else 54)
    }

    fun updateRepeatButton() {
        favoriteIcon2?.setImageResource(
            if (Options.repeat != 0 && Options.repeat != 1) R.drawable.ic_repeat_one_24 else R.drawable.ic_repeat_24
        )
        // Off dims the icon to alpha 96, while any repeat mode shows it at full 255.
        val level = if (Options.repeat == 0) 96 else 255
        favoriteIcon2?.setColorFilter(Color.argb(level, level, level, level))
        DensityUtils.tintBackground(
            if (Options.repeat == 0) Color.TRANSPARENT else accentColor,
            favoriteIcon2?.background
        )
    }

    fun updateAccountUi() {
        equalizerIcon2?.setColorFilter(i_2.b(this@MainActivity, R.color.white))
        equalizerIcon2?.alpha = 0.25f
        equalizerIcon2?.setImageResource(R.drawable.ic_account_circle_48)

        val name = accountName
        // A blank name is treated the same as having no account.
        if (name != null && !name.isBlank()) {
            // Logged In
            accountTitle?.text = getText(R.string.switch_account)
            accountSubtitle?.text = accountName
            selectedMenuItem?.isVisible = true
        } else {
            accountSubtitle?.text = ""
            accountTitle?.text = getText(R.string.vh_tap_to_import_playlists)
            selectedMenuItem?.isVisible = false
        }
        // The account is reloaded on every call, whichever branch ran.
        lifecycleScope.launch(s0_2.c, block = LoadAccountTask(this@MainActivity, null))
    }

    fun updateShuffleButton() {
        // On shows the icon at full alpha 255; off dims it to 96.
        val level = if (Options.shuffle) 255 else 96
        shuffleIcon?.setColorFilter(Color.argb(level, level, level, level))
        DensityUtils.tintBackground(
            if (Options.shuffle) accentColor else Color.TRANSPARENT,
            shuffleIcon?.background
        )
    }

    // Returns x, y and width of the area the player is placed in
    fun getPanelBounds(isCompact: Boolean): IntArray {
        val bounds = IntArray(3)
        val loc = IntArray(2)

        // Above 0.4 of the slide the sheet counts as open, and the player is placed against the
        // pager; at or below it, against the mini player. The same threshold picks the branch
        // below, so both must change together.
        val refView = if (slideOffset > 0.4) viewPager else miniPlayerLayout
        refView?.getLocationOnScreen(loc)
        bounds[0] = loc[0]
        bounds[1] = loc[1]

        // Without a pager only the screen x and y are filled in, and the width stays 0.
        val pager = viewPager ?: return bounds
        val sheetHeight = pager.height

        if (slideOffset > 0.4) {
            if (!Options.queue && !Options.lyrics) {
                // 16:9 player centered in the pager
                bounds[0] = paddingDp
                if (isCompact) {
                    val currentPlay: View? = pager.findViewWithTag(Options.playlistPosition)
                    if (currentPlay != null) {
                        currentPlay.getLocationOnScreen(loc)
                        bounds[0] += loc[0]
                    }
                }

                val width = pager.width - paddingDp * 2
                val height169 = DensityUtils.videoHeightFor(width)
                // The player is centred vertically in the pager: with a pager height of 1800 and a
                // video height of 600, its top sits 600 px below the pager's top.
                bounds[1] = (sheetHeight - height169) / 2 + bounds[1]
                bounds[2] = width
            } else {
                // Small player aligned with the controls of the queue/lyrics view
                bounds[0] = paddingDp
                controlsLayout?.getLocationOnScreen(loc)
                bounds[1] = loc[1] + overlayTopMargin
                bounds[2] = overlayWidth
            }

        } else {
            // Collapsed sheet
            bounds[0] = -1
            bounds[2] = collapsedWidth
        }
        return bounds
    }

    fun updateAccentColors() {
        fab?.backgroundTintList = ColorStateList.valueOf(accentColor)

        hintText?.background?.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)
        hearthisBranding?.background?.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)
        artistText?.background?.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)

        val border = gradientBorderLayout
        if (border != null && border.hasBorder) border.setBorderColor(accentColor, true)

        if (Options.lyrics && isBottomSheetCollapsed()) {
            lyricsFragment?.let { it.accentColorState.value = ComposeColor(accentColor) }
        }

        if (Options.shuffle) DensityUtils.tintBackground(accentColor, shuffleIcon?.background)
        // Only the backgrounds of toggles that are on are re-tinted here; off toggles keep the
        // transparent tint their own update methods set.
        if (Options.repeat > 0) DensityUtils.tintBackground(accentColor, favoriteIcon2?.background)
        if (Options.queue) DensityUtils.tintBackground(accentColor, logoView?.background)
    }
}
