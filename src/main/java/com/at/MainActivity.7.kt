package com.at

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import atradio.app.R
import actions.RationaleCallback
import ads.AdState
import ads.ResultUtils
import billing.AppUtils
import com.at.components.GradientBorderLinearLayout
import com.at.components.equalizer.EqActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.ironsource.mediationsdk.IronSource
import com.onesignal.OneSignal
import common.Analytics
import core.AppConfig
import core.ClickEvent
import core.DebugInfoListener
import app.playback.tasks.ErrorReporter
import core.PanelRunnable
import app.playback.tasks.PermissionCallback
import app.playback.tasks.PlaybackController
import core.ShareAllPlaylistsTask
import dialogs.ConfirmDialog
import dialogs.RateDialog
import engine.PlayerEngine
import events.ClearHistoryEvent
import events.PipClosedEvent
import events.PurchasesLoadedEvent
import events.RemoteConfigLoadedEvent
import feed.AddToPlaylistTask
import app.feed.PlayerFragment
import feed.SearchOverlay
import filters.ItemValidator
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pager.PagerRegistry
import purchases.PurchaseState
import receivers.Receivers
import repository.SearchRepository
import app.share.IntentRouter
import app.library.scan.DebouncedChangeObserver
import app.search.SearchController
import search.SearchRequest
import tools.Helpers
import tools.MenuUtils
import app.download.OrientationListenerHolder
import app.download.PermissionUtils
import tools.TesterCheck
import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils
import app.util2.ViewUtils

/**
 * Main screen: builds the options menu from purchase, debug and search state, forwards lifecycle
 * calls to ads and picture-in-picture, and consumes sticky EventBus events.
 */
class MainActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener {
    var bottomSheetView: View? = null
    var contentContainer: ViewGroup? = null
    var viewPager: ViewPager2? = null
    var pagerAdapter: PanelRunnable? = null
    var actionButton: ImageButton? = null
    var titleText: TextView? = null
    var elapsedText: TextView? = null
    var fab: FloatingActionButton? = null
    var logoView: ImageView? = null
    var bufferProgress: ProgressBar? = null
    var gradientBorderLayout: GradientBorderLinearLayout? = null
    var lyricsIcon: ImageView? = null
    var favoriteIcon2: ImageView? = null
    var adFreeLauncher: AppUtils? = null
    var fullscreenExpandIcon: ImageView? = null

    var controller: DebouncedChangeObserver? = null

    var coverView2: ImageView? = null
    var emptyView: View? = null
    var closeQueueButton: ImageView? = null
    var equalizerIcon2: ImageView? = null
    var accountSubtitle: TextView? = null
    @Volatile var active: Boolean = false
    var selectedMenuItem: MenuItem? = null
    var optionsMenu: Menu? = null

    var fragmentRef: WeakReference<PlayerFragment>? = null
    var flag: Boolean = false

    var currentFragmentRef: WeakReference<PlayerFragment>? = null
    var isResumed: Boolean = false
    var layoutReady: Boolean = false

    @Volatile
    var appInForeground: Boolean = false
    var paddingDp: Int = 16
    var collapsedPeekHeight: Int = 50
    var cacheLimit: Int = 66

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    @Volatile var authToken: String? = null

    val startupFlag: Boolean

    val actionController: PlayerEngine

    var savedPosition: Int = 0

    /**
     * Visibility depends on state at inflation time: the ad-free item is hidden once purchased,
     * and the revoke item is hidden while authToken is null or blank.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        menuInflater.inflate(R.menu.main_menu, menu)
        selectedMenuItem = menu.findItem(R.id.mm_switch_account)
        val adFreeItem: MenuItem? = menu.findItem(R.id.mm_go_ad_free)
        if (PurchaseState.isAdFree() && adFreeItem != null) {
            adFreeItem.isVisible = false
        }
        val removeAccessItem: MenuItem? = menu.findItem(R.id.mm_remove_youtube_playlists_access)
        if (authToken.isNullOrBlank() && removeAccessItem != null) {
            removeAccessItem.isVisible = false
        }
        if (TesterCheck.isTester()) {
            MenuUtils.showItems(
                menu,
                arrayOf(R.id.mm_osn_id, R.id.mm_fcm_id, R.id.mm_share_all_playlists)
            )
        }
        if (AppConfig.isDebug) {
            MenuUtils.showItems(
                menu,
                arrayOf(R.id.mm_last_exception_trace, R.id.mm_ad_inspector, R.id.mm_osn_id, R.id.mm_fcm_id)
            )
        }
        menu.findItem(R.id.mm_download)
            .setTitle(getString(R.string.download) + ": " + getString(R.string.not_youtube))
        // Search counts as active if the current PlayerFragment's search view is showing or the
        // overlay is open; it swaps the search icon to a close icon and hides Themes.
        val currentFragment = getCurrentFragment()
        val searchActive: Boolean =
            currentFragment is PlayerFragment && currentFragment.searchView.isShowing() || SearchOverlay.isOpen
        val searchIcon: Int = if (searchActive) R.drawable.ic_close_24 else R.drawable.ic_search_36
        menu.findItem(R.id.mm_search).setIcon(ContextCompat.getDrawable(this, searchIcon))
        menu.findItem(R.id.mm_themes).setVisible(!searchActive)
        if (searchActive) {
            // While searching, recognition and chat are shown as action icons
            menu.removeItem(R.id.mm_recognition)
            // Removing before re-adding keeps a single item per id when the menu is rebuilt during
            // search.
            menu.add(0, R.id.mm_recognition, 0, R.string.identify_music)
                .setIcon(R.drawable.ic_mic_18).setShowAsAction(2)
            menu.removeItem(R.id.mm_chat)
            menu.add(0, R.id.mm_chat, 0, R.string.music_assistant)
                .setIcon(R.drawable.ic_sparkle_18).setShowAsAction(2)
        }
        // These ids are hidden on every build, testers and debug included; the download title set
        // above only matters if the item is shown again elsewhere.
        val hiddenItems: Array<MenuItem?> = arrayOf(
            menu.findItem(R.id.mm_download),
            menu.findItem(R.id.mm_how_to_download),
            menu.findItem(R.id.mm_import_youtube_playlists),
            menu.findItem(R.id.mm_dropbox_downloader),
            menu.findItem(R.id.mm_multi_view),
            menu.findItem(R.id.mm_switch_account)
        )
        for (hiddenItem in hiddenItems) {
            hiddenItem?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Cleanup runs after super.onDestroy(). Pending work on both handlers is dropped so queued
     * runnables do not reach this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        ResultUtils.adMobBanner?.destroy()
        ResultUtils.appLovinBanner?.destroy()

        removePipView()

        ViewUtils.removeAllCallbacks(mainHandler)
        ViewUtils.removeAllCallbacks(BaseApplication.mainHandler)

        val pageCallback = PagerRegistry.pageCallback
        if (pageCallback != null) {
            PagerRegistry.pager?.unregisterOnPageChangeCallback(pageCallback)
        }

        val pagerAdapter1: PanelRunnable? = pagerAdapter
        if (pagerAdapter1 != null) {
            viewPager?.unregisterOnPageChangeCallback(pagerAdapter1)
        }

        SearchRepository.handler?.let { ViewUtils.removeAllCallbacks(it) }
        SearchRepository.handler = null

        currentFragmentRef = null

        isSessionActive = false
        isResumed = false

        // Both receivers must be registered at this point, as unregisterReceiver throws for one
        // that is not.
        unregisterReceiver(Receivers.playbackReceiver)
        unregisterReceiver(Receivers.systemReceiver)

        // Cleared last so the static reference does not keep the destroyed activity alive.
        BaseApplication.mainActivity = null
    }

    /**
     * Sticky events are redelivered to every later registration, so each is removed after handling
     * to run it once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventPurchasesLoaded(unused: PurchasesLoadedEvent) {
        EventBus.getDefault().removeStickyEvent(PurchasesLoadedEvent::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventRemoteConfigLoaded(event: RemoteConfigLoadedEvent) {
        EventBus.getDefault().removeStickyEvent(RemoteConfigLoadedEvent::class.java)

        val config: String = event.config
        val decoded: String = Helpers.decodeConfig(config)
        // Marked loaded before parsing, so it is set even when no line is valid.
        Helpers.configLoaded = true

        // Each line has the form "<key> <value>"
        for (line in decoded.split("\n").toTypedArray()) {
            val parts: Array<String> = line.split(" ").toTypedArray()
            if (parts.size > 1) {
                val value: String = parts[1]
                var rest = ""
                when (parts[0]) {
                    "aci" -> {
                        val engine: PlayerEngine? = if (parts[1] == "la") actionController else null
                        engine?.applyConfig(parts)
                    }

                    "bkd" -> {
                        val current: Set<String> = ItemValidator.bkdValues
                        // With limit 2 the whole rest of the line is one entry, so "bkd a b" adds
                        // "a b". The bui and byi keys take only the second token, so "bui a b"
                        // adds "a".
                        val pair: Array<String> = line.split(" ", limit = 2).toTypedArray()
                        if (pair.size > 1) {
                            rest = pair[1]
                        }
                        ItemValidator.bkdValues = current + rest
                    }

                    "bky" -> {
                        val current: Set<String> = ItemValidator.bkyValues
                        val pair: Array<String> = line.split(" ", limit = 2).toTypedArray()
                        if (pair.size > 1) {
                            rest = pair[1]
                        }
                        ItemValidator.bkyValues = current + rest
                    }

                    "bui" -> {
                        ItemValidator.buiValues = ItemValidator.buiValues + value
                    }

                    "byi" -> {
                        ItemValidator.byiValues = ItemValidator.byiValues + value
                    }

                    "lpw" -> {
                        // One value drives both flags: "1" turns notifications on and autoplay
                        // off, "2" the reverse, and anything else turns both off.
                        BaseApplication.isNotificationsOn = value == "1"
                        BaseApplication.isAutoPlay = value == "2"
                    }

                    "pse" -> {
                        BaseApplication.isFirstLaunch = value == "1"
                    }

                    else -> {
                    }
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventUpdateAfterClearHistory(unused: ClearHistoryEvent) {
        EventBus.getDefault().removeStickyEvent(ClearHistoryEvent::class.java)

        val ref = fragmentRef
        if (ref != null) {
            val fragment: PlayerFragment? = ref.get()
            if (fragment != null && Helpers.isFragmentUsable(fragment)) {
                Analytics.launch(
                    Analytics.scopeOf(fragment),
                    null,
                    0,
                    ClickEvent(fragment, null),
                    3
                )
            }
        }
        // Runs even when the fragment is gone or unusable; only the launched task depends on it.
        refreshAfterHistoryCleared()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The intent must be replaced first, because route and handleIntent read getIntent(),
        // which would otherwise still return the launch intent.
        setIntent(intent)

        IntentRouter.route(this)

        handleIntent()
    }

    /**
     * Returns true for every id, so the event is always consumed, including for ids not handled
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == R.id.mm_search) {
            SearchController.startSearch(SearchRequest(), "", 4)
        } else if (id == R.id.mn_add_to_playlist) {
            var handled = false
            val ref = currentFragmentRef
            if (ref != null) {
                val fragment: PlayerFragment? = ref.get()
                if (fragment != null) {
                    if (Helpers.isActivityUsable(this) && Helpers.isFragmentUsable(fragment)) {
                        Analytics.launch(
                            Analytics.scopeOf(fragment),
                            Dispatchers.IO,
                            0,
                            AddToPlaylistTask(this, fragment, null),
                            2
                        )
                    }
                    // Set whenever the fragment is alive, even if it is unusable and nothing
                    // launches, so the direct fallback is skipped in that case.
                    handled = true
                }
            }

            if (!handled) addTrackToPlaylist(PlaybackController.currentTrack())
        } else if (id == R.id.mm_download) {
            openDownload()
        } else if (id == R.id.mm_how_to_download) {
            showHowToDownload()
        } else if (id == R.id.mm_last_exception_trace) {
            val lastErrorMessage: String? = ErrorReporter.lastExceptionTrace
            if (lastErrorMessage == null || !lastErrorMessage.isBlank()) {
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                intent.putExtra(
                    "android.intent.extra.SUBJECT",
                    if (!"Last exception trace".isBlank()) "Last exception trace" else ""
                )
                intent.putExtra("android.intent.extra.TEXT", lastErrorMessage)
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
            }
        } else if (id == R.id.mm_share_all_playlists) {
            Analytics.launch(
                Analytics.scopeOf(this),
                Dispatchers.IO,
                0,
                ShareAllPlaylistsTask(this, null),
                2
            )
        } else if (id == R.id.mm_go_ad_free) {
            AppUtils.launchPurchase(this, "menu", true, false)
        } else if (id == R.id.mm_recognition) {
            identifyTrack()
        } else if (id == R.id.mm_themes) {
            openThemes()
        } else if (id == R.id.mm_music_alarm) {
            PermissionUtils.requestPermission(this, PermissionCallback(this, 5), 2)
        } else if (id == R.id.mm_equalizer) {
            if (PlaybackController.isYouTubeTrack()) {
                ToastUtils.showToast(this, R.string.eq_works_for_non_youtube_only, 0)
            }

            startActivity(Intent(this, EqActivity::class.java).setFlags(276824064))
        } else if (id == R.id.mm_sleep_timer) {
            openSleepTimer()
        } else if (id == R.id.mm_import_youtube_playlists) {
            checkYouTubeImport()
        } else if (id == R.id.mm_chat) {
            this.openChat("", "")
        } else if (id == R.id.mm_rate) {
            val rateDialog = RateDialog()
            rateDialog.fromMenu = true
            Analytics.showDialog(
                rateDialog,
                BaseApplication.mainActivity,
                ""
            )
        } else if (id == R.id.mm_switch_account) {
            pickGoogleAccount(true)
        } else if (id == R.id.mm_lyrics) {
            Analytics.showLyrics(this, null, 6)
        } else if (id == R.id.mm_share_app) {
            com.bumptech.glide.d_2.B(PlaybackController.currentTrack())
        } else if (id == R.id.mm_settings) {
            openSettings()
        } else if (id == R.id.mm_multi_view) {
            SearchRepository.openMultiView()
        } else if (id == R.id.mm_copyright_information) {
            ToastUtils.showCopyrightInfo(this)
        } else if (id == R.id.mm_dropbox_downloader) {
            this.linkDropbox()
        } else if (id == R.id.mm_remove_youtube_playlists_access) {
            // The dialog is offered only while a token exists. The negative button revokes and
            // returns without an explicit dismiss; any other button only dismisses.
            if (!authToken.isNullOrBlank()) {
                ToastUtils.showConfirmDialog(
                    this,
                    R.string.remove_youtube_playlists_access_prompt,
                    null,
                    DialogInterface.OnClickListener { dialog, which ->
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            revokeAccess()
                            return@OnClickListener
                        }
                        dialog.dismiss()
                    },
                    R.string.keep_access,
                    R.string.remove_access,
                    true
                )
            }
        } else if (id == R.id.mm_ad_inspector) {
            // Acts only in debug builds, even when the item is shown.
            if (AppConfig.isDebug) {
                MobileAds.openAdInspector(
                    this, DebugInfoListener(this)
                )
            }
        } else if (id == R.id.mm_osn_id) {
            // Like the ad inspector, this only acts in debug builds, although testers also see the
            // item.
            if (AppConfig.isDebug) {
                val OSNOSDeviceId: String? = OneSignal.User.pushSubscription.id
                val string: String? = getString(R.string.osn_id)
                if (OSNOSDeviceId == null || !OSNOSDeviceId.isBlank()) {
                    val intent = Intent("android.intent.action.SEND")
                    intent.type = "text/plain"
                    intent.putExtra(
                        "android.intent.extra.SUBJECT",
                        if (string != null && !string.isBlank()) string else ""
                    )
                    intent.putExtra("android.intent.extra.TEXT", OSNOSDeviceId)
                    startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
                }
                getString(R.string.osn_id)
            }
        } else if (id == R.id.mm_fcm_id) {
            // Unlike the OneSignal id, this is not gated on a debug build.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                DebugInfoListener(this)
            )
        } else if (id == R.id.mm_submit) {
            showSubmitDialog(this)
        } else if (id == R.id.mm_faq) {
            ToastUtils.openFaq()
        }

        return true
    }

    override fun onPause() {
        // The screen state is read before super.onPause(). A failed read is reported without
        // rethrowing and leaves showing false.
        val powerSaveModeObserver: PowerManager? = getSystemService(POWER_SERVICE) as PowerManager?

        var showing: Boolean = false
        if (powerSaveModeObserver != null) {
            try {
                showing = powerSaveModeObserver.isInteractive
            } catch (e: Exception) {
                ErrorReporter.report(e, false)
            }
        }

        // The screen is off (or its state is unknown)
        if (!showing) {
            showPowerSaverNotification()
        }

        super.onPause()

        ResultUtils.adMobBanner?.pause()
        ResultUtils.appLovinBanner?.pause()

        IronSource.onPause(this)

        isResumed = false

        // Orientation tracking runs only while resumed.
        OrientationListenerHolder.listener.value.disable()

        // Picture-in-picture is stopped only when the app is no longer marked as foreground.
        if (!appInForeground) {
            stopPictureInPicture()
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Leaving PiP makes the pager visible again before exitPip(), then notifies subscribers
        // through PipClosedEvent.
        if (!isInPictureInPictureMode) {
            PagerRegistry.pager?.visibility = View.VISIBLE

            exitPip()

            val pipClosedEvent = PipClosedEvent()
            EventBus.getDefault().post(pipClosedEvent)
        } else {
            Analytics.enterPip()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The time is recorded for every result, including when the rest is skipped.
        PlayerEngine.permissionResultTime = System.currentTimeMillis()
        // Nothing is handled unless ads are ready and the result names at least one permission.
        if (AdState.isReady() && permissions.isNotEmpty()) {
            val onGranted = PermissionUtils.onGranted
            // Success requires every result to be 0, which is PERMISSION_GRANTED. An empty result
            // array counts as a denial, as Android returns one when the request is interrupted.
            if (grantResults.isNotEmpty() && grantResults.all { it == 0 }) {
                onGranted.invoke()
                return
            }
            // Every denied code is recorded, whether or not a rationale is registered for it.
            PermissionUtils.deniedRequestCodes.add(requestCode)
            val rationale = PermissionUtils.rationales.value[requestCode]
            if (rationale != null) {
                // A denial right after the request means the system did not show the dialog
                if (PermissionUtils.lastRequestTime != -1L &&
                    System.currentTimeMillis() - PermissionUtils.lastRequestTime < 500L
                ) {
                    val activity: MainActivity? = BaseApplication.mainActivity
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        val message: String = activity.getString(rationale.messageRes)
                        val action = RationaleCallback(rationale, 10)
                        Analytics.showDialog(ConfirmDialog("", message, action), activity, "")
                    }
                } else if (Build.VERSION.SDK_INT >= 23) {
                    val activity: MainActivity? = BaseApplication.mainActivity
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        PermissionUtils.requestPermissions(
                            activity,
                            permissions,
                            true,
                            requestCode,
                            PermissionUtils.onDenied,
                            PermissionUtils.onGranted,
                            requestCode == 25103
                        )
                    }
                }
            }
        }
    }

    /**
     * Leaving out super means the framework does not restore the saved view hierarchy state here.
     */
    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    }

    companion object {
        @JvmField
        var isSessionActive: Boolean = false
    }
}
