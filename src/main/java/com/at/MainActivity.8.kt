package com.at

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.Gravity
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2

import atradio.app.R

import b5.AppUtils

import com.android.facebook.ads
import com.applovin.impl.sdk.l0_2
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity
import com.at.player.PlayerService
import com.google.android.material.navigation.NavigationView
import com.ironsource.mediationsdk.IronSource

import kotlinx.coroutines.Dispatchers

import mi.Analytics

import o7.ConfigLoader
import o7.RefreshTask
import app.feed.ScreenCoroutine

import org.greenrobot.eventbus.EventBus

import p2.ResumeTask

import s6.BottomSheetUtils
import s6.ResultUtils

import t7.PurchaseManager
import app.download.DensityUtils
import app.download.OrientationListenerHolder
import app.download.PermissionUtils
import app.download.PlayerUtils

import app.playback.tasks.ErrorReporter
import app.playback.tasks.LaunchPlaybackCoroutine
import app.playback.tasks.MainActivityTask
import app.playback.tasks.PermissionFlags
import app.playback.tasks.PlaybackController
import app.playback.tasks.StopCoroutine
import app.playback.tasks.TouchListener

import w6.PlayerEngine

import app.ui.listeners.BaseActivity
import app.ui.listeners.PlayerLock

import app.playlist.ui.PermissionDialog

import a5.WindowFlags

import b7.ServiceHelper

import app.util.AppHelpers

import j7.PlaylistPositionEvent

import z7.AdOverlay

class MainActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    var lastUpdateTime: Long = 0
    var lyricsActivity: LyricsActivity? = null
    var bottomSheetView: View? = null
    var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior<*>? = null
    var miniPlayerLayout: RelativeLayout? = null
    var contentLayout: RelativeLayout? = null
    var fragmentContainer: FrameLayout? = null
    var leftPanel: ViewGroup? = null
    var fullscreenHolder: ViewGroup? = null
    var leftPanel2: ViewGroup? = null
    var viewPager: ViewPager2? = null
    var contentPanel: View? = null
    var progressBar: ProgressBar? = null
    var logo: ImageView? = null
    var albumArt: ImageView? = null
    var progressBar2: ProgressBar? = null
    var titleTextView: TextView? = null
    var artistTextView: TextView? = null
    var elapsedTextView: TextView? = null
    var closeButton: ImageView? = null

    @Volatile
    var isBusy: Boolean = false

    var favoriteButton: ImageView? = null
    var appUtils: AppUtils? = null
    var seekBar: SeekBar? = null
    var pendingAction: (() -> Unit)? = null
    var countText: TextView? = null
    var isFullscreen = false
    var shareView: View? = null
    var emptyView: View? = null
    var winParams: WindowManager.LayoutParams? = null
    var pipContainer: FrameLayout? = null
    var playerContainer: RelativeLayout? = null
    var titleText: TextView? = null
    var isDeviceLocked = false

    @Volatile
    var isActive: Boolean = false

    var toolbar: Toolbar? = null
    var isUsing = false
    var circleText: TextView? = null
    var isStatusRequested = false
    var initialized = false
    var drawerLayout: DrawerLayout? = null
    var isResumed: Boolean = false
    var launchPending = false
    var isRepeating = false
    var isInitialized: Boolean = false
    var isActiv: Boolean = false
    var isFullscreenRequested = false

    @Volatile
    var isAppInForeground = false

    var paddingDp: Int = 16
    var collapsedPeekHeight: Int = 50

    val mainHandler = Handler(Looper.getMainLooper())

    val isPipSupported: Boolean
    var targetBrightness: Float = 0f
    var hasBottomPadding: Boolean = false

    @Volatile
    var currentTrackName: String? = null

    val isDebugBuild: Boolean

    // Length of the ad-free period, counted from lastUpdateTime
    val startTime: Long

    val engine: PlayerEngine
    var pendingCount: Int = 0

    override fun onResume() {
        ads.get(this)

        // An IllegalArgumentException from the superclass is reported instead of thrown, so the
        // rest of onResume still runs.
        try {
            super.onResume()
        } catch (e: IllegalArgumentException) {
            ErrorReporter.reportError(
                AtResumeException(), true,
                *ErrorReporter.buildErrorValues(e, true)
            )
        }

        AdOverlay.view?.visibility = View.VISIBLE

        ResultUtils.adMobBanner?.resume()

        ResultUtils.appLovinBanner?.resume()

        IronSource.onResume(this)

        isResumed = true
        // Enabled only when the device can detect orientation; otherwise the listener stays off.
        val orientationListener = OrientationListenerHolder.orientationListener
        if ((orientationListener.value as OrientationEventListener).canDetectOrientation()) {
            (orientationListener.value as OrientationEventListener).enable()
        }

        exitPip()

        // needsRestart is cleared inside the lock before anything is posted, so two resumes racing
        // here post ResumeTask only once. postAtFrontOfQueue makes it run before messages already
        // queued on the main looper.
        synchronized(PlayerLock.lock) {
            if (!PlayerLock.isBlocked) {
                val service = PlayerService.instance
                if (service != null && service.needsRestart) {
                    PlayerService.instance?.needsRestart = false

                    BaseApplication.mainHandler.postAtFrontOfQueue(
                        ResumeTask(
                            this,
                            1,
                        )
                    )
                    // Delay depends on foreground and fullscreen state. With no mainActivity,
                    // nothing is posted.
                    val activity = BaseApplication.mainActivity
                    if (activity != null && activity.isAppInForeground) {
                        BaseApplication.mainActivity?.mainHandler?.postDelayed(l0_2(6), 300L)
                    } else {
                        val current = BaseApplication.mainActivity
                        if (current != null && current.isFullscreenRequested) {
                            current.mainHandler.postDelayed(l0_2(7), 300L)
                        } else if (current != null) {
                            current.mainHandler.postDelayed(l0_2(8), 200L)
                        }
                    }
                }
            }
        }

        var timeLeft = 0L
        // While lastUpdateTime is 0, timeLeft stays 0 and none of the branch that resets the
        // period runs. A valid purchase also forces 0.
        if (lastUpdateTime > 0) {
            if (!PurchaseManager.hasValidPurchase()) {
                // Remaining ad-free time in milliseconds
                timeLeft = lastUpdateTime + this.startTime - System.currentTimeMillis()
            } else {
                // Valid purchase - unlimited access
                timeLeft = 0
            }
        }
        // A negative value means the period has passed. lastUpdateTime is set to now so the next
        // period counts from this resume, and isInitialized sends later resumes within that period
        // to the second branch.
        if (timeLeft < 0) {
            lastUpdateTime = System.currentTimeMillis()
            isInitialized = true
            var hasPlaylist = false
            if (PlaybackController.isVideoActive()) {
                hasPlaylist = PlaybackController.isPaused
                if (hasPlaylist) {
                    PlayerEngine.resumeOnStart = hasPlaylist
                    updatePlaybackState()
                }
            }
            PlayerUtils.refresh()
            if (engine.isRunning()) {
                engine.resume()
            } else {
                startPlayerService()
            }
        } else if (isInitialized && !PurchaseManager.hasValidPurchase()) {
            if (playerContainer == null) {
                val scope = Analytics.lifecycleScope(this)
                Analytics.launch(scope, Dispatchers.Main, 0, LaunchPlaybackCoroutine(this, null), 2)
            } else {
                updateAdFreeState()
            }
        } else if (isActiv) {
            isActiv = false
            if (isActive) {
                startPlayerService()
            }
        } else if (BaseApplication.isLoggedIn) {
            val application = com.bumptech.glide.c_2.h
            if (application != null) {
                AppUtils.logEvent(application, "launch_activity_restart", false, false)
            }
        }


        if (PurchaseManager.pendingVerification) {
            PurchaseManager.hasValidPurchase()
        }

        if (BaseApplication.pendingReset) {
            BaseApplication.pendingReset = false
        }

        // Runs once per set flag: sensor orientation is restored and the service's orientation
        // lock is released.
        if (isUsing) {
            isUsing = false
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            if (PlayerService.instance != null) {
                PlayerService.instance!!.isOrientationLocked = false
            }
        }
        mainHandler.post(MainActivityTask(this, 1))

        PlaybackController.checkTrackChanged()

        updateRepeatButton()
        updateShuffleButton()

        // -1 marks no saved position. Position 0 still posts the event, but the scroll below is
        // skipped for it.
        if (Options.playlistPosition != -1) {
            val event = PlaylistPositionEvent()
            EventBus.getDefault().post(event)
        }

        // Only scroll if ViewPager isn't already on the target position
        if (Options.playlistPosition > 0) {
            // With a null viewPager, the safe call below does nothing.
            if (viewPager == null || viewPager!!.currentItem != Options.playlistPosition) {
                viewPager?.setCurrentItem(Options.playlistPosition, false)
            }
        }

        if (isBottomSheetCollapsed()) {
            PlaybackController.syncState()

            updatePlayerLayout(true)

            if (Options.pip) {
                showFloatingPlayer()
            } else {
                showPlayerPanel(true)
            }
        }

        // The keys are tried in this order and the chain stops at the first one consumed, so at
        // most one extra acts per resume.
        val extras = getIntent().getExtras()
        if (extras != null) {
            var consumed: Boolean
            consumed = consumeExtra("playlist_atl_id", extras, "")
            if (!consumed) {
                consumed = consumeExtra("playlist_id", extras, "")
            }
            if (!consumed) {
                consumed = consumeExtra("open_url", extras, "")
            }
            if (!consumed) {
                consumed = consumeExtra("search_tracks", extras, "search_keywords_en")
            }
            if (!consumed) {
                consumed = consumeExtra("search_playlists", extras, "search_keywords_en")
            }
        }
        val sheet = bottomSheetBehavior
        // Applies only to a YouTube video track, and only when the sheet fields f and e have these
        // values.
        if (sheet != null &&
            !sheet.f &&
            sheet.e == 0 &&
            PlaybackController.currentTrack().isVideo() &&
            PlaybackController.currentTrack().isYoutube()
        ) {
            if (PlaybackController.isPaused) {
                restoreBottomSheet()
            } else if (Options.pip) {
                if (pipContainer != null) {
                    pipContainer!!.visibility =
                        View.INVISIBLE
                }
            } else {
                PlaybackController.showPlayer(true)
            }
        }


        if (launchPending) {
            launchPending = false
            val activity = BaseApplication.mainActivity
            if (activity != null) {
                val scope = Analytics.lifecycleScope(activity)
                Analytics.launch(scope, Dispatchers.IO, 0, ScreenCoroutine(2, null), 2)
            }
        }

        if (playerContainer != null) {
            // Posted on every resume while playerContainer exists, so repeated resumes queue one
            // task each.
            mainHandler.postDelayed(MainActivityTask(this, 2), 15000L)
        }

        // The action runs at most once and is then cleared. Below API 23 it is neither run nor
        // cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val pa = pendingAction
            if (pa != null) {
                pa.invoke()
            }
            pendingAction = null
        }

        // The flag is reset in the intent before entering pip, so a later resume with the same
        // intent does not enter pip again.
        if (getIntent().getBooleanExtra("activatePipOnResume", false)) {
            getIntent().putExtra("activatePipOnResume", false)
            enterPipMode()
        }
    }

    /**
     * super is not called, so the framework saves no view or fragment state for this activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onStart() {
        super.onStart()

        // Registration here is matched by the unregister in onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager?
        var isInteractive = false
        if (powerManager != null) {
            try {
                isInteractive = powerManager.isInteractive
            } catch (err: java.lang.Exception) {
                ErrorReporter.reportError(
                    err,
                    false
                )
            }
        }
        if (!isInteractive) {
            showPowerSaverNotification()
        }
        val inst = BaseApplication.mainActivity
        // The refresh is only posted to a live activity that owns a player container.
        if (inst != null && !inst.isDestroyed && !inst.isFinishing && inst.playerContainer != null) {
            inst.runOnUiThread(RefreshTask(true, 1))
        }
        EventBus.getDefault().unregister(this)
        ServiceHelper.unbind(this)

        val scope = Analytics.lifecycleScope(this)
        Analytics.launch(
            scope,
            Dispatchers.IO,
            0,
            StopCoroutine(this, null),
            2
        )
        // super.onStop comes last, after the EventBus unregister and the unbind.
        super.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving through the home button enters pip here.
        enterPipMode()
    }

    fun attachFloatingPlayer(container: ViewGroup?) {
        // Without pip or a container, and in audio-only mode, nothing is moved.
        if (!Options.pip || pipContainer == null) return
        if (PlaybackController.isAudioMode() && !PlaybackController.isVideoMode()) return
        val allPanels = listOf<ViewGroup?>(
            contentLayout, fragmentContainer,
            leftPanel, fullscreenHolder, leftPanel2
        )

        // The target is included so a copy left in it is removed too.
        val allPanelsWithPip = allPanels + container

        if (pipContainer != null) {
            pipContainer!!.visibility = View.VISIBLE
        }
        if (container != null
            && container.findViewById<View?>(R.id.floating_player_view_container) == null
            && pipContainer != null
        ) {
            // 1. Remove floating player from ViewPager2 items
            val childCount: Int = viewPager?.childCount ?: 0
            // Upper bound is exclusive, so indices run from 0 to childCount - 1.
            for (i in 0..<childCount) {
                val page = viewPager?.getChildAt(i)
                val frame = page?.findViewById<ViewGroup?>(R.id.pi_yt_dark_frame)
                if (frame != null && frame.findViewById<View?>(R.id.floating_player_view_container) != null) {
                    pipContainer?.let { frame.removeView(it) }
                }
            }

            // 2. Remove from all other host containers
            for (panel in allPanelsWithPip) {
                if (panel != null && panel.findViewById<View?>(R.id.floating_player_view_container) != null) {
                    pipContainer?.let { panel.removeView(it) }
                }
            }

            // 3. Attach to the new target container
            if (pipContainer != null) {
                val oldParent = pipContainer!!.getParent()
                if (oldParent is ViewGroup) {
                    oldParent.removeView(pipContainer)
                }

                // addView throws if the view still has a parent, so it is only attached once every
                // earlier host has let go of it.
                if (pipContainer!!.getParent() == null) {
                    container.addView(pipContainer)

                    // Reset layout params if we are moving to fullscreen
                    if (container === fullscreenHolder) {
                        val params: ViewGroup.LayoutParams? = pipContainer!!.getLayoutParams()
                        if (params is RelativeLayout.LayoutParams) {
                            params.width =
                                ViewGroup.LayoutParams.MATCH_PARENT
                            params.height =
                                ViewGroup.LayoutParams.MATCH_PARENT
                            pipContainer!!.requestLayout()
                        }
                    }
                }
            }
        }
        // Drag touch listeners are set only in the fragment container and removed in fullscreen.
        if (container === fragmentContainer) {
            // --- Enable touch for drag ---
            if (pipContainer != null) {
                val exoPlayerView = pipContainer!!
                    .findViewById<View?>(R.id.fpv_exo_player_view)
                if (exoPlayerView != null) {
                    exoPlayerView.setOnTouchListener(TouchListener(this, 0))
                }
            }

            val castLayout: View? = AppUtils.castLayout(applicationContext)
            if (castLayout != null) {
                castLayout.setOnTouchListener(TouchListener(this, 1))
            }

            val floatingContainer = viewPager?.findViewWithTag<View?>(Options.playlistPosition)
            if (floatingContainer is FrameLayout &&
                floatingContainer.findViewById<RelativeLayout?>(R.id.pi_yt_dark_frame) != null
            ) {
                // Example: a 1080 px pager with paddingDp 16 gives 1048. With a 16/9 ratio the
                // height is 1048 / 1.7778 + 0.5 = 590.0, truncated to 590. The added 0.5 makes
                // truncation round to the nearest integer.
                var finalVideoWidth = viewPager?.width ?: 0

                // Subtract paddings (LEFT + RIGHT)
                if (finalVideoWidth > 0) {
                    finalVideoWidth -= paddingDp * 2
                }

                val finalVideoHeight = if (BaseApplication.isInitialized) {
                    (finalVideoWidth / (DensityUtils.aspectRatio.value as Number).toFloat() + 0.5).toInt()
                } else {
                    DensityUtils.heightForWidth(finalVideoWidth)
                }

                // Apply layout to pipContainer
                if (pipContainer?.getLayoutParams() is FrameLayout.LayoutParams) {
                    val params = pipContainer?.getLayoutParams() as FrameLayout.LayoutParams?
                    params?.width = finalVideoWidth
                    params?.height = finalVideoHeight
                    params?.gravity = Gravity.CENTER_VERTICAL

                    pipContainer?.requestLayout()
                }

                // Align the floating player with the page padding
                pipContainer?.setX(paddingDp.toFloat())
            }
        } else if (container === fullscreenHolder) {
            if (fullscreenHolder != null) {
                fullscreenHolder!!.setVisibility(View.VISIBLE)
            }

            // Cleanup of the drag listeners
            val castLayout: View? = AppUtils.castLayout(applicationContext)
            if (castLayout != null) {
                castLayout.setOnTouchListener(null)
            }

            if (pipContainer != null) {
                val exoPlayerView = pipContainer!!
                    .findViewById<View?>(R.id.fpv_exo_player_view)
                if (exoPlayerView != null) {
                    exoPlayerView.setOnTouchListener(null)
                }
            }

            // FULLSCREEN: Center it (X = 0)
            pipContainer?.setX(0f)
        } else {
            if (fullscreenHolder != null) {
                fullscreenHolder!!.setVisibility(View.GONE)
            }
            // OTHER (List/Content): Center it
            pipContainer?.setX(0f)
        }
    }

    fun updatePlaybackState() {
        updatePipLayout()

        if (com.bumptech.glide.d_2.b == -1L) {
            ConfigLoader.load(applicationContext)
        }

        // In non-audio mode with no streams, a playing track shows the message and returns early,
        // leaving the icon and window flags unchanged. A paused track continues.
        if (!PlaybackController.isAudioMode() && !PlayerUtils.hasStreams(this, false)) {
            if (!PlaybackController.isPaused) {
                PlayerUtils.showNoStreams(this)
                return
            }
        }

        setPlayIcon(if (PlaybackController.isPaused) R.drawable.ic_play_24 else R.drawable.ic_pause_24)

        val paused = PlaybackController.isPaused
        if (paused) {
            AppHelpers.initialized = (true)

            // Clear the lock screen window flags of the main activity
            val a = BaseApplication.mainActivity
            if (a != null) {
                // API 27 and up uses the activity methods; older versions clear the equivalent
                // window flags.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                    WindowFlags.clearShowWhenLocked(a)
                    WindowFlags.clearTurnScreenOn(a)
                } else {
                    a.getWindow().clearFlags(
                        android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                                android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                                android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    )
                }
            }

            // The notification permission prompt is only reached while paused.
            requestNotificationPermission()
        } else {
            AppHelpers.initialized = (false)
        }

        PlaybackController.bindActivity(this)

        if (Options.pip && isBottomSheetCollapsed()) {
            updateCoverArt(paused)
        }
    }

    fun showFloatingPlayer() {
        if (PlaybackController.isVideoActive() || PlaybackController.isVideoMode()) {
            // Add pipContainer to appropriate container
            if (Options.queue || Options.lyrics) {
                attachFloatingPlayer(leftPanel)
            } else {
                attachFloatingPlayer(fragmentContainer)
            }
            updateCoverArt(false)
        }
        updatePlayerLayout(true)
    }

    fun showPlayerPanel(skipExpandCheck: Boolean) {
        // Not while in pip mode, in background, fullscreen or with the drawer open
        if (Options.pip || !isResumed || isFullscreenRequested
        ) return
        val drawer = drawerLayout
        if (drawer != null) {
            val drawerView = drawer.e(GravityCompat.START)
            // An open start drawer blocks moving the player.
            if (drawerView != null && DrawerLayout.n(drawerView)) {
                return
            }
        }
        if (PlaybackController.isPanelLocked) return
        val lyrics = lyricsActivity
        if (lyrics != null && !lyrics.isDestroyed && !lyrics.isFinishing) {
            if (lyricsActivity?.isForeground == true) return
        }

        if (PlaybackController.currentItem().isVideo()) {
            // Only a video item moves the player.
            PlaybackController.movePlayer(playerPanelBounds(skipExpandCheck), 0.0f, true)
        }
    }

    fun expandSlidePanel() {
        //set hasBottomPadding=true, so that the onTransparency method in fragments
        //do not set back the padding bottom to 0
        hasBottomPadding = true
        initialized = false
        if (miniPlayerLayout != null) {
            miniPlayerLayout!!.visibility = View.VISIBLE
        }
        showPlayerPanel(false)
        if (bottomSheetBehavior != null) {
            // Restores the peek height after the panel becomes visible.
            bottomSheetBehavior!!.L(getBottomSheetPeekHeight())
        }
    }

    fun shouldEnterPip(): Boolean {
        var result = false
        if (BottomSheetUtils.isPipEnabled() &&
            !isBusy &&
            Options.pip &&
            pipContainer != null
        ) {
            // When not paused, a session that exists and is playing is required. A paused player
            // skips this check.
            if (!PlaybackController.isPaused) {
                val session = PlayerService.session
                if (session == null || !session.isPlaying) {
                    return result
                }
            }

            // Pip is chosen only for active video on an interactive screen. An exception from the
            // query leaves the result false.
            if (PlaybackController.isVideoActive()) {
                val pm = getSystemService(POWER_SERVICE) as PowerManager?
                if (pm != null) {
                    try {
                        if (pm.isInteractive) {
                            result = true
                        }
                    } catch (e: Exception) {
                        ErrorReporter.reportError(
                            e,
                            false
                        )
                    }
                }
            }
        }

        return result
    }

    fun startPlayerService() {
        // Skip heavy engine work if user has a valid purchase
        if (PurchaseManager.hasValidPurchase()) return
        // The check outside the lock skips locking for purchasers. The re-check inside, together
        // with isRunning, lets only one concurrent caller reset and start the engine.
        synchronized(engine) {
            // Re-check inside synchronized block
            if (!PurchaseManager.hasValidPurchase() && !engine.isRunning()) {
                engine.startCount++
                engine.reset()
                // The index is set to -1 after reset and before start.
                engine.currentIndex = -1
                engine.start()
            }
        }
    }

    fun setContent(contentView: View?) {
        this.contentPanel = contentView
    }

    fun setShare(shareView: View?) {
        this.shareView = shareView
    }

    fun setSlidePanel(queueView: View?) {
        this.bottomSheetView = queueView
    }

    /**
     * resId is ignored; the toolbar title is always R.string.radio.
     */
    override fun setTitle(resId: Int) {
        val title = getString(R.string.radio)
        if (toolbar != null) {
            toolbar!!.setTitle(title)
        }
    }

    fun requestNotificationPermission() {
        // isRepeating limits this to one attempt per activity instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isRepeating) {
            val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            val launchCount = Options.executionCount

            // The prompt starts at an execution count of 5. isRepeating is set even when no dialog
            // follows.
            if (launchCount > 4) {
                isRepeating = true
                if (!Options.notificationsRationaleAsked) {
                    if (PermissionUtils.hasPermissions(this, permissions)) {
                        // A granted permission resets the denial counters.
                        Options.notificationsDeniedTimes = 0
                        Options.notificationsLastTimeAsked = 0L
                    } else {

                        // isRepeating is already true, so a suppressed prompt is not retried by
                        // this instance.
                        if (PermissionFlags.suppressed) return
                        Analytics.showDialog(
                            PermissionDialog(
                                getString(R.string.allow_free_updates),
                                getString(R.string.permission_notifications_promo) + " \uD83D\uDC4D",
                                { PermissionUtils.requestPermissions(this@MainActivity, permissions) }
                            ),
                            this,
                            ""
                        )
                    }
                }
            }
        }
    }

}
