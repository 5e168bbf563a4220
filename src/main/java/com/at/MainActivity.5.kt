package com.at

import a3.InsetsControllerApi23
import a3.InsetsControllerApi26
import a3.InsetsControllerApi30
import a3.InsetsControllerLegacy
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import atradio.app.R
import b5.AppUtils
import bh.CoroutineDispatchers
import c2.InsetsControllerBase
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.ui.themes.ThemesActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import host.HostFragment
import j7.ActivityResultEvent
import app.browser.FileBrowserFragment
import app.browser.FileBrowserHostFragment
import ji.EventHub
import app.artist.Track
import mi.Analytics
import app.compat.CompatDelegate
import o7.OverlayCloser
import app.util2.ViewUtils
import app.recognition.IconProvider
import rg.Block
import s2.PowerSaver
import s6.BannerAds
import s6.BottomSheetUtils
import app.search.SearchController
import t7.PurchaseState
import app.download.FragmentUtils
import app.download.MediaFileDeleter
import app.download.PendingIntentFlags
import app.download.PipSupport
import app.download.ScreenUtils
import app.playback.tasks.ErrorReporter
import app.playback.tasks.ExitPanelCallback
import app.playback.tasks.MainActivityTask
import app.playback.tasks.MainClickListener
import app.playback.tasks.PipIcons
import app.playback.tasks.PlaybackController
import app.playback.tasks.TrackLoadJob
import app.library.scan.DebouncedChangeObserver
import w6.PlayerEngine
import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils
import z7.PageManager

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior<View>? = null
    var contentGroup: ViewGroup? = null
    var playerGroup: ViewGroup? = null
    var controlsGroup: ViewGroup? = null
    var closeButton: ImageButton? = null
    var progressBar: ProgressBar? = null
    var titleText: TextView? = null
    var subtitleText: TextView? = null
    var statusText: TextView? = null
    var fab: FloatingActionButton? = null
    var loadingBar: ProgressBar? = null
    var menuButton: ImageButton? = null
    var albumArt: ImageView? = null
    var backgroundImage: ImageView? = null
    var appUtils: AppUtils? = null
    var changeObserver: DebouncedChangeObserver? = null
    var block: Block? = null
    var timeText: TextView? = null
    var initialized = false

    // Picture-in-Picture
    var pipContainer: FrameLayout? = null
    var overlayLayout: RelativeLayout? = null
    var durationText: TextView? = null
    /**
     * Volatile because the flag is read outside the UI thread.
     */
    @Volatile
    var ready = false
    var selectedMenuItem: MenuItem? = null
    var toolbar: Toolbar? = null
    var optionsMenu: Menu? = null
    var accountName: String? = null
    var isNavigating = false
    var playerHiddenForExit = false
    var infoText: TextView? = null
    var exitPanelShown = false
    var drawerLayout: DrawerLayout? = null
    var pendingResume = false
    var pendingRefresh = false
    var fullscreenRequested = false
    @Volatile
    var playerInPip = false
    var compactSize = 11
    var defaultTextSize = 16
    var halfPercent = 50
    var twoThirdsPercent = 66
    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    val handler = Handler(Looper.getMainLooper())
    val skipExitPanel: Boolean
    var lyricsSwipeAccumulator = 0f
    @Volatile
    var currentUrl: String? = null
    val compactMode: Boolean
    val createdAt: Long
    val playerEngine: PlayerEngine
    var selectedIndex = 0

    /**
     * Enters Picture-in-Picture only when the device supports it and PiP is allowed. If the player
     * is already in PiP, the power-saver overlay is torn down and the player restored before the
     * new parameters are built. Any exception while building or entering PiP shows a toast,
     * reports the error and falls back to the default back handling.
     */
    fun startPictureInPicture() {
        if (BottomSheetUtils.supportsPip() && isPipAllowed()) {
            closeDrawer()
            optionsMenu?.close()
            if (playerInPip) {
                val activity = BaseApplication.instance
                if (activity != null) {
                    val powerSaverHandler = PowerSaver.handler
                    if (powerSaverHandler != null) {
                        ViewUtils.removeCallbacks(powerSaverHandler)
                    }
                    PowerSaver.handler = null
                    ScreenUtils.restoreScreen(activity)
                    activity.findViewById<View>(R.id.pp_power_saver_pip_base).visibility = View.GONE
                    activity.restoreFromPip()
                    if (activity.isPlayerVisible()) {
                        // The 500 ms delay gives the restored layout time to settle before the
                        // follow-up task runs.
                        activity.handler.postDelayed(MainActivityTask(activity, 10), 500L)
                    }
                }
            }
            val builder = PipSupport.newParamsBuilder()
            if (!isDestroyed && !isFinishing) {
                val error: Exception = try {
                    // A missing AppOpsManager, a mode other than 0 (MODE_ALLOWED), or a throwing
                    // check all return silently, with no toast and no error report.
                    val appOps = getSystemService("appops") as AppOpsManager? ?: return
                    try {
                        if (appOps.checkOpNoThrow("android:picture_in_picture", android.os.Process.myUid(),
                                packageName) != 0) {
                            return
                        }
                    } catch (e: Throwable) {
                        return
                    }
                    // The actions are added in the order previous, play/pause, next. All three
                    // share request code 100, so only their Intent action strings keep the
                    // broadcasts apart as separate PendingIntents.
                    val actions = ArrayList<RemoteAction>()
                    PipSupport.prepareAction()
                    val previousIcon = IconProvider.previousIcon(this)
                    val flags = PendingIntentFlags.broadcastFlags
                    actions.add(PipSupport.previousAction(previousIcon, PendingIntent.getBroadcast(this, 100, Intent("prev"), flags)))
                    PipSupport.prepareAction()
                    // Shows pause if either the controller or the service session reports
                    // playback. It shows play only when neither does or there is no session.
                    val playPauseIcon: Icon = if (!PlaybackController.isPlaying) {
                        val session = PlayerService.playbackSession
                        if (session == null || !session.isPlaying) {
                            PipIcons.playIcon(this)
                        } else {
                            PipIcons.pauseIcon(this)
                        }
                    } else {
                        PipIcons.pauseIcon(this)
                    }
                    actions.add(PipSupport.playPauseAction(playPauseIcon, PendingIntent.getBroadcast(this, 100, Intent("play_pause"), flags)))
                    PipSupport.prepareAction()
                    actions.add(PipSupport.nextAction(PipIcons.nextIcon(this), PendingIntent.getBroadcast(this, 100, Intent("next"), flags)))
                    PipSupport.setActions(builder, actions)
                    // The player moves into the PiP container only when the pip option is on and
                    // the container exists. Otherwise the whole window shrinks as is.
                    if (Options.pip && pipContainer != null) {
                        playerInPip = true
                        moveToPipContainer(playerGroup)
                    }
                    val contentView = PageManager.contentView
                    if (contentView != null) {
                        contentView.visibility = View.GONE
                    }
                    PipSupport.enterPip(this, builder.build())
                    // Runs after entering PiP. A pending power-saver callback is cancelled and the
                    // screen restored, so the dimmed power-saver state is not carried into the
                    // small window.
                    val powerSaverHandler = PowerSaver.handler
                    if (powerSaverHandler != null) {
                        ViewUtils.removeCallbacks(powerSaverHandler)
                        val activity = BaseApplication.instance
                        if (activity != null) {
                            ScreenUtils.restoreScreen(activity)
                            return
                        }
                    }
                    return
                } catch (e: Exception) {
                    e
                }
                // Reached only through the catch above, because every successful path returns
                // earlier.
                ToastUtils.show(this, null, R.string.pip_is_not_available_playback_stopped, 246)
                ErrorReporter.reportError(error, false)
                super.onBackPressed()
            }
        }
    }

    fun openThemes() {
        endPipIfNeeded()
        startActivity(Intent(this, ThemesActivity::class.java).setFlags(276824064))
    }

    /**
     * Only playable tracks are loaded, and the load runs on the IO dispatcher.
     */
    fun refreshTrack(track: Track) {
        if (track.isPlayable()) {
            Analytics.launch(Analytics.scopeOf(this), CoroutineDispatchers.io, 0, TrackLoadJob(this, track, null), 2)
        }
    }

    /**
     * Applies only to non-premium users while video is shown or the player is visible. A visible
     * banner is paused and its parent container hidden.
     */
    fun pauseBannerAds() {
        if (!PurchaseState.isPremium()) {
            if (PlaybackController.mainPlayer().isVideoShown() || isPlayerVisible()) {
                val admobBanner: View? = BannerAds.admobBanner
                if (admobBanner != null && admobBanner.visibility == View.VISIBLE) {
                    BannerAds.admobBanner?.pause()
                    val banner: View? = BannerAds.admobBanner
                    if (banner != null) {
                        val parent = banner.parent
                        if (parent is View) {
                            parent.visibility = View.GONE
                        }
                    }
                }
                val appLovinBanner: View? = BannerAds.appLovinBanner
                if (appLovinBanner != null && appLovinBanner.visibility == View.VISIBLE) {
                    BannerAds.appLovinBanner?.pause()
                    val banner: View? = BannerAds.admobBanner
                    if (banner != null) {
                        val parent = banner.parent
                        if (parent is View) {
                            parent.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Only results of -1 (Activity.RESULT_OK) are handled. Cancelled or failed results are ignored
     * for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == -1) {
            if (requestCode != 25003) {
                if (requestCode != 25010) {
                    when (requestCode) {
                        25006 -> if (data != null) {
                            accountName = data.getStringExtra("authAccount")
                            refreshAccount()
                        }
                        25007 -> refreshAccount()
                        // Speech recognition result
                        25008 -> if (data != null) {
                            val results = data.getStringArrayListExtra("android.speech.extra.RESULTS")
                            // A null result list searches with an empty query.
                            val query = results?.get(0) ?: ""
                            SearchController.search(SearchController.instance, query, 4)
                        }
                        else -> {
                        }
                    }
                } else {
                    val event = ActivityResultEvent()
                    EventHub.getDefault().post(event)
                }
            } else if (BottomSheetUtils.usesScopedStorage()) {
                val uri = MediaFileDeleter.pendingUri
                if (uri != null) {
                    try {
                        val context = com.bumptech.glide.c_2.h
                        if (context != null) {
                            val applicationContext = context.applicationContext
                            if (applicationContext != null) {
                                val contentResolver = applicationContext.contentResolver
                                contentResolver?.delete(uri, null, null)
                            }
                        }
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e, false)
                        ToastUtils.instance.showError()
                    }
                }
                // Cleared even when the delete failed, so a failed deletion is never retried from
                // this URI.
                MediaFileDeleter.pendingUri = null
            }
        }
    }

    /**
     * Each step consumes the press, in this priority: overlay, open drawer, power saver, PiP,
     * landscape fullscreen, open bottom sheet, hidden content, file-browser up, host back stack,
     * and finally exit panel or backgrounding. Reordering changes which layer closes first.
     */
    override fun onBackPressed() {
        if (overlayLayout != null) {
            val activity = BaseApplication.instance
            if (activity != null && !activity.isDestroyed && !activity.isFinishing && activity.overlayLayout != null) {
                activity.runOnUiThread(OverlayCloser(false, 1))
            }
            // Returns whenever an overlay exists, even if the activity could not post the close.
            return
        }
        val drawer = drawerLayout
        if (drawer != null) {
            val view = drawer.e(8388611)
            if (view != null && DrawerLayout.n(view)) {
                closeDrawer()
                return
            }
        }
        if (PowerSaver.handler != null) {
            PowerSaver.stop()
            return
        }
        if (playerInPip) {
            PowerSaver.stop()
            restoreFromPip()
            exitFullscreen(this)
            return
        }
        if (fullscreenRequested && resources.configuration.orientation == 2) {
            exitFullscreen(this)
            return
        }
        val behavior = bottomSheetBehavior
        if (behavior != null && (BottomSheetUtils.isExpanded(behavior) || behavior.L == 6)) {
            val currentBehavior = bottomSheetBehavior
            if (currentBehavior != null && BottomSheetUtils.isExpanded(currentBehavior)) {
                currentBehavior.c(4)
            }
            // The press is consumed here even when the sheet is only in state 6 and is not
            // collapsed.
            return
        }
        val contentView = PageManager.contentView ?: return
        if (contentView.visibility == View.GONE) {
            SearchController.closeSearch()
            return
        }
        val currentTitle = PageManager.currentTitle()
        var fragment: Fragment? = null
        // The file browser consumes the press only when navigateUp() returns true. Otherwise
        // handling falls through to the host back stack.
        if (currentTitle == R.string.offline_c_application && Options.localPageIndex == 2) {
            val page = PageManager.currentFragment()
            if (page != null && FragmentUtils.isActive(page)) {
                val manager = page.k()
                if (manager != null) {
                    fragment = manager.findFragmentById(R.id.hosted_fragment_container)
                }
                if (fragment != null && fragment is FileBrowserHostFragment) {
                    val browser = fragment.k().findFragmentById(R.id.fpf_list_holder) as FileBrowserFragment?
                    if (browser != null && browser.navigateUp()) {
                        return
                    }
                }
            }
        } else if (PageManager.currentTitle() == R.string.download) {
            val bar = toolbar
            // The Dropbox browser is checked only when the toolbar title is exactly "Dropbox".
            if (bar?.title == "Dropbox") {
                val adapter = PageManager.adapter
                if (adapter != null) {
                    fragment = adapter.getFragment(R.string.download)
                }
                if (fragment != null && FragmentUtils.isActive(fragment)) {
                    val hosted = fragment.k().findFragmentById(R.id.hosted_fragment_container)
                    if (hosted is HostFragment) {
                        val inner = hosted.k().findFragmentById(R.id.hosted_fragment_container)
                        if (inner is FileBrowserFragment && inner.navigateUp()) {
                            return
                        }
                    }
                }
            }
        }
        val top = getTopFragmentAndDepth()
        val hostFragment = top.first as HostFragment?
        val depth = (top.second as Number).toInt()
        // Pops one level, e.g. a depth of 3 becomes 2. At depth 1 or less the app is at its root
        // page.
        if (depth > 1) {
            hostFragment?.navigateBack()
            popToDepth(depth - 1)
        } else {
            // A second press while the exit panel is shown closes the panel instead of leaving.
            if (!PurchaseState.isPremium() && !skipExitPanel) {
                if (exitPanelShown) {
                    exitPanelShown = false
                    val exitBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.ep_exit_panel))
                    exitBehavior.c(4)
                    return
                }
                exitPanelShown = true
                val playerBehavior: BottomSheetBehavior<*>? = bottomSheetBehavior
                // playerHiddenForExit records whether the player was hidden here to make room for
                // the exit panel.
                if (playerBehavior != null && !playerBehavior.f && playerBehavior.e == 0) {
                    playerHiddenForExit = false
                } else {
                    playerHiddenForExit = true
                    PlaybackController.setPlayerVisible(false)
                    val currentBehavior: BottomSheetBehavior<*>? = bottomSheetBehavior
                    currentBehavior?.L(0)
                    endPipIfNeeded()
                }
                findViewById<View>(R.id.ep_exit).setOnClickListener(MainClickListener(this, 0))
                val exitBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.ep_exit_panel))
                exitBehavior.c(3)
                val callback = ExitPanelCallback(this)
                // The callbacks are cleared before adding, so showing the panel repeatedly never
                // stacks callbacks.
                val callbacks = exitBehavior.X
                callbacks.clear()
                callbacks.add(callback)
            } else if (!Options.pip) {
                moveTaskToBack(true)
            } else if (isPipAllowed()) {
                onUserLeaveHint()
            } else {
                moveTaskToBack(true)
            }
        }
    }

    /**
     * Keeps the landscape layout while navigating, while the overlay player blocks rotation, when
     * fullscreen was requested, or when the sheet is expanded or PiP is on. Otherwise it resets
     * the fullscreen and PiP flags and shows the system bars again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isNavigating) {
            return
        }
        if (PlaybackController.overlayPlayer().blocksRotation()) {
            return
        }
        if (fullscreenRequested && newConfig.orientation == 2) {
            Analytics.keepLandscapeLayout()
            return
        }
        if (newConfig.orientation == 2) {
            val behavior = bottomSheetBehavior
            if (behavior != null && BottomSheetUtils.isExpanded(behavior) || Options.pip) {
                Analytics.keepLandscapeLayout()
                return
            }
        }
        val activity = BaseApplication.instance
        if (activity != null) {
            activity.fullscreenRequested = false
            activity.playerInPip = false
            val window = activity.window
            Analytics.setFitsSystemWindows(window, true)
            val decorView = window.decorView
            val compatDelegate = CompatDelegate(decorView, 19)
            val sdk = Build.VERSION.SDK_INT
            val insetsController: InsetsControllerBase
            // The insets controller is chosen by SDK level: 30+, 26–29, 23–25, and older.
            if (sdk >= 30) {
                val api30Controller = InsetsControllerApi30(window.insetsController, compatDelegate)
                insetsController = api30Controller
                // The API 30 controller also gets the window assigned after construction.
                api30Controller.window = window
            } else {
                insetsController = if (sdk >= 26) {
                    InsetsControllerApi26(window, compatDelegate)
                } else if (sdk >= 23) {
                    InsetsControllerApi23(window, compatDelegate)
                } else {
                    InsetsControllerLegacy(window, compatDelegate)
                }
            }
            // Show the system bars again
            insetsController.show(7)
            // Posted so the task runs after this configuration change has finished.
            activity.handler.post(MainActivityTask(activity, 17))
        }
    }
}
