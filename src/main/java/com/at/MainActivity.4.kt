package com.at

import alerts.DialogBuilder
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import atradio.app.R
import authorization.AuthParameters
import billing.AppUtils
import com.at.components.CircularTimePicker
import com.at.components.GradientBorderLinearLayout
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.equalizer.EqActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.ui.chat.ChatActivity
import com.at.ui.dialogs.PlaybackSpeedPicker
import com.bumptech.glide.AppHelpers
import com.dropbox.core.android.AuthActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import config.RequestConfig
import app.download.ApiUrls
import app.download.DensityUtils
import app.download.PermissionUtils
import download.SocialLinks
import engine.LayoutDefaults
import engine.PlayerEngine
import feed.HistoryJob
import app.feed.MessageHelper
import app.feed.OpenDefaultPlaylistJob
import app.feed.PlayerFragment
import feed.RecommendedSongsJob
import app.feed.ScreenCoroutine
import app.fetch.Playlist
import helpers.UiHelpers
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils
import oauth.TokenAccessType
import overlay.AdOverlay
import playback.PlayerState
import rating.RateDialogFragment
import app.library.scan.DebouncedChangeObserver
import screens.DownloadScreen
import app.playback.tasks.ErrorReporter
import tasks.LoadPlaylistJob
import app.playback.tasks.MainActivityTask
import tasks.PanelRunnable
import app.playback.tasks.PermissionCallback
import tasks.PlaylistPagerAdapter
import tasks.ViewCallback
import tasks.WatchOnYoutubeCallback

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    var smallOffset: Int = 11

    var mediumOffset: Int = 16

    var collapsedPeekHeight: Int = 50

    var cacheLimit: Int = 66

    var isPaused: Boolean = false

    var hasBottomPadding: Boolean = false

    lateinit var actionController: PlayerEngine

    @Volatile
    var active: Boolean = false

    var initialized: Boolean = false

    var isLinkingDropbox: Boolean = false

    var initialized2: Boolean = false

    var active2: Boolean = false

    @Volatile
    var appInForeground: Boolean = false

    var bottomBarVisible: Boolean = false

    var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior<View>? = null

    var miniPlayerLayout: RelativeLayout? = null

    var contentLayout: RelativeLayout? = null

    var contentContainer: ViewGroup? = null

    var viewPager: ViewPager2? = null

    var pagerAdapter: PanelRunnable? = null

    val mainHandler = Handler(Looper.getMainLooper())

    var contentView: View? = null

    var loadingProgress: ProgressBar? = null
    var actionButton: ImageButton? = null

    var titleText: TextView? = null
    var albumArt: ImageView? = null
    var artistText2: TextView? = null
    var albumText: TextView? = null
    var elapsedText: TextView? = null
    var closeButton: ImageView? = null

    var fab: FloatingActionButton? = null

    var selectedMenuItem: MenuItem? = null

    var logoView: ImageView? = null
    var bufferProgress: ProgressBar? = null
    var gradientBorderLayout: GradientBorderLinearLayout? = null
    var closeButton2: ImageButton? = null
    var lyricsIcon: ImageView? = null
    var favoriteIcon2: ImageView? = null
    var adFreeLauncher: AppUtils? = null
    var fullscreenExpandIcon: ImageView? = null
    var controller: DebouncedChangeObserver? = null
    var coverView2: ImageView? = null
    var equalizerIcon: ImageView? = null
    var shareView: View? = null
    var closeQueueButton: ImageView? = null
    var equalizerIcon2: ImageView? = null

    var accountTitle: TextView? = null
    var accountSubtitle: TextView? = null

    var toolbar: Toolbar? = null

    var currentFragmentRef: WeakReference<PlayerFragment>? = null

    var drawerLayout: DrawerLayout? = null

    fun pausePlayer() {
        // Pausing happens only while playing and does nothing when no service instance exists.
        if (PlaybackController.isPlaying) {
            PlayerService.instance
                ?.pause(true)
        }
    }

    override fun onNavigationItemSelected(
        item: MenuItem
    ): Boolean {
        val id = item.itemId
        val activity = MainActivity@ this
        if (id == R.id.md_download) {
            activity.openDownload()
        } else if (id == R.id.md_how_to_download) {
            activity.showHowToDownload()
        } else if (id == R.id.md_import_youtube_playlists) {
            activity.checkYouTubeImport()
        } else if (id == R.id.md_identify) {
            activity.identifyTrack()
        } else if (id == R.id.md_themes) {
            activity.openThemes()
        } else if (id == R.id.md_bookmarks) {
            resetPlaylistsTab()
            // The playlists tab is reset first, then the job runs on IO only if the main activity
            // is neither destroyed nor finishing.
            BaseApplication.mainActivity?.let { baseActivity ->
                if (!baseActivity.isDestroyed &&
                    !baseActivity.isFinishing
                ) {
                    baseActivity.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = OpenDefaultPlaylistJob(baseActivity)
                    )
                }
            }
        } else if (id == R.id.md_history) {
            resetPlaylistsTab()
            BaseApplication.mainActivity?.let { baseActivity ->
                if (!baseActivity.isDestroyed &&
                    !baseActivity.isFinishing
                ) {
                    baseActivity.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = HistoryJob(baseActivity)
                    )
                }
            }
        } else if (id == R.id.md_talk_to_us) {
            openChat("", "")
        } else if (id == R.id.md_sleep_timer) {
            activity.openSleepTimer()
        } else if (id == R.id.md_settings) {
            activity.openSettings()
        } else if (id == R.id.md_copyright_information) {
            ToastUtils.showCopyrightInformation(activity)
        } else if (id == R.id.md_share_app) {
            AppHelpers.shareTrack(
                PlaybackController.currentTrack()
            )
        } else if (id == R.id.md_rate) {
            UiHelpers.showDialogFragment(
                RateDialogFragment()
                    .apply { rateActivity = true }, BaseApplication.mainActivity, ""
            )
        } else if (id == R.id.md_facebook_follow) {
            SocialLinks.openFacebookPage(activity)
        } else if (id == R.id.md_twitter_follow) {
            // If no app can open the link, the URL is shown in a message for manual opening and
            // the error is reported, not rethrown.
            try {
                startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(
                            "https://www.twitter.com/exampleplayer"
                        )
                    )
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (error: Exception) {
                ToastUtils.showMessage(
                    activity, String.format(
                        getString(R.string.open_link_in_browser),
                        "https://www.twitter.com/exampleplayer"
                    )
                )
                ErrorReporter.reportError(error, false)
            }
        } else if (id == R.id.md_instagram_follow) {
            try {
                startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(
                            "https://www.instagram.com/exampleplayer"
                        )
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (error: Exception) {
                ToastUtils.showMessage(
                    activity, String.format(
                        getString(R.string.open_link_in_browser),
                        "https://www.instagram.com/exampleplayer"
                    )
                )
                ErrorReporter.reportError(error, false)
            }
        } else if (id == R.id.md_turn_off_ads) {
            AppUtils.launchRemoveAds(activity, "drawer", true, false)
        } else if (id == R.id.md_equalizer) {
            // On a YouTube track the toast warns that the equalizer does not apply, but the
            // equalizer still opens.
            if (PlaybackController.isYouTubeTrack()) {
                ToastUtils.showToast(
                    activity,
                    R.string.eq_works_for_non_youtube_only,
                    0
                )
            }
            activity.startActivity(
                Intent(activity, EqActivity::class.java)
                    .setFlags(276824064)
            )
        } else if (id == R.id.md_lyrics) {
            UiHelpers.openLyrics(activity, null, 6)
        } else if (id == R.id.md_speed) {
            activity.startActivity(
                Intent(activity, PlaybackSpeedPicker::class.java)
                    .setFlags(276824064)
            )
        } else if (id == R.id.md_music_alarm) {
            PermissionUtils.requestAlarmPermission(activity, PermissionCallback(activity, 5), 2)
        } else if (id == R.id.md_download_dropbox) {
            activity.linkDropbox()
        } else if (id == R.id.md_submit) {
            openSubmitActivity(activity)
        } else if (id == R.id.md_faq) {
            ToastUtils.openFaq()
        }
        // The drawer is closed after every item, including unknown ids, and the event is always
        // reported as handled.
        activity.closeDrawer()
        return true
    }

    fun linkDropbox() {
        // Linking starts only when no Dropbox value is stored. Otherwise ScreenCoroutine(2) runs
        // on IO instead.
        if (Options.dropbox.isEmpty()) {
            val appInfo = RequestConfig(
                "example-v2-client"
            )
            val scopeList: List<String> = listOf(
                "account_info.read",
                "files.content.read"
            )
            // This is set before the handler checks, so it is already true on every path below,
            // including the two that throw.
            this.isLinkingDropbox = true
            val dropboxRedirectUrl: String = ApiUrls.dropboxAppKey.value as String
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse("db-$dropboxRedirectUrl://1/connect")
            // The redirect URI has the form "db-<key>://1/connect". The checks below require that
            // exactly one activity in this package handles it.
            val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
            // The redirect scheme must resolve to exactly one activity inside this app
            if (resolveInfoList.size == 0) {
                throw IllegalStateException(
                    "URI scheme in your app's manifest is not set up correctly. You should have a ${AuthActivity::class.java.name} with the scheme: db-$dropboxRedirectUrl"
                )
            } else if (resolveInfoList.size > 1) {
                // More than one handler means another app claims the same redirect scheme. Only
                // the warning is shown and authentication is not started.
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Security alert")
                builder.setMessage(
                    "Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com."
                )
                builder.setPositiveButton(
                    "OK",
                    ViewCallback(9)
                )
                builder.show()
            } else if (resolveInfoList[0]?.activityInfo != null &&
                packageName == resolveInfoList[0].activityInfo.packageName
            ) {
                // Scopes are joined with single spaces, for example "account_info.read
                // files.content.read", and an offline token type is requested.
                val authRequest = AuthParameters(
                    dropboxRedirectUrl,
                    emptyList(),
                    appInfo,
                    TokenAccessType.OFFLINE,
                    scopeList
                        .joinToString(
                            " "
                        )
                )
                // The parameters go into a static field before the activity starts, so
                // AuthActivity can read them when it launches; setting them after startActivity
                // would race with it.
                AuthActivity.authParameters = authRequest
                startActivity(Intent(this, AuthActivity::class.java))
            } else {
                throw IllegalStateException(
                    "There must be a ${AuthActivity::class.java.name} within your app's package registered for your URI scheme (db-${dropboxRedirectUrl}). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same " + "access" + "token pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it."
                )
            }
        } else {
            BaseApplication.mainActivity?.let { baseActivity ->
                baseActivity.lifecycleScope.launch(
                    Dispatchers.IO,
                    block = ScreenCoroutine(2)
                )
            }
        }
    }

    fun updateMiniPlayerHeight() {
        val miniPlayerHeight = DensityUtils.dpToPx(this, 54)
        val bottomBarHeight = if (bottomBarVisible) DensityUtils.dpToPx(this, 54) else 0
        val bannerHeightDp = LayoutDefaults.bannerHeightDp
        // The margin includes the 54 dp mini player, but the peek height does not. For example,
        // with a 50 dp banner at density 2 the margin is 100 + 108 = 208 px, and the peek is 100
        // px, or 208 px when the bottom bar is visible.
        val bottomMargin = DensityUtils.dpToPx(this, bannerHeightDp) + miniPlayerHeight
        val peekHeight = DensityUtils.dpToPx(this, bannerHeightDp) + bottomBarHeight
        // AdOverlay.viewPager must be non-null and laid out in a CoordinatorLayout; otherwise the
        // cast below throws.
        bottomSheetBehavior?.setPeekHeight(peekHeight)
        (AdOverlay.viewPager?.layoutParams as CoordinatorLayout.LayoutParams).bottomMargin =
            bottomMargin
    }

    fun setPlaylist(playlist: Playlist) {
        // Nothing happens when there is no pager or the playlist has no tracks.
        if (viewPager != null && playlist.hasTracks()) {
            viewPager?.adapter = PlaylistPagerAdapter(this, playlist)
            // The position is restored only when it is above 0, since a new adapter starts at 0.
            // The jump is made without animation.
            if (Options.playlistPosition > 0) {
                if (viewPager?.currentItem != Options.playlistPosition) {
                    viewPager?.setCurrentItem(Options.playlistPosition, false)
                }
            }
        }
    }

    fun showWatchOnYoutubeDialog(shouldOverride: Boolean) {
        val track = PlaybackController.selectedTrack()
        // With shouldOverride, the dialog appears only while a video track is playing. Without it,
        // the dialog is always shown.
        if (shouldOverride) {
            val isPlayingVideo = PlaybackController.isPlaying &&
                    track.isVideo()
            if (!isPlayingVideo) return
        }
        val builder = DialogBuilder(this, ToastUtils.dialogTheme)
        builder.setNegativeButton(
            getString(R.string.cancel),
            ViewCallback(1)
        )
        builder.setPositiveButton(
            getString(R.string.ok),
            WatchOnYoutubeCallback(
                this,
                track,
                shouldOverride
            )
        )
        builder.params.title = getString(R.string.watch_on_youtube_question)
        val dialog = builder.create()
        ToastUtils.showDialog(
            BaseApplication.mainActivity,
            dialog
        )
    }

    fun showRecommendedSongs() {
        val track = PlaybackController.currentTrack()
        val title = getString(
            R.string.recommended_songs
        )
        val activity = BaseApplication.mainActivity
        // The job is launched only while the main activity is alive. The bottom sheet is collapsed
        // in every case.
        if (activity != null && !activity.isDestroyed &&
            !activity.isFinishing
        ) {
            activity.lifecycleScope.launch(
                Dispatchers.IO,
                block = RecommendedSongsJob(activity, track, title)
            )
        }

        collapseBottomSheet()
    }

    fun loadPlaylist(playlist: Playlist) {
        // Unlike the jobs launched on Dispatchers.IO elsewhere, this one runs on lifecycleScope's
        // default dispatcher, the main thread.
        lifecycleScope.launch(
            block = LoadPlaylistJob(this, playlist)
        )
    }

    fun openChat(question: String, intro: String) {
        // The static fields must be set before the activity starts so ChatActivity reads them on
        // launch. The drawer passes empty strings.
        ChatActivity.question = question
        ChatActivity.intro =
            intro
        startActivity(
            Intent(this, ChatActivity::class.java)
                .setFlags(276824064)
        )
    }

    fun openDownload() {
        DownloadScreen.open(this)
        AdOverlay.selectTab(R.string.download)
    }

    fun showHowToDownload() {
        ToastUtils.showExplainer(this, R.string.how_to_download_music_explainer, 1)
        val videoUrl = ApiUrls.howToDownloadUrl.value as String
        MessageHelper.openVideo(
            videoUrl,
            true,
            getString(
                R.string.how_to_download_music
            ),
            0L,
            false,
            true,
            56
        )
    }

    fun identifyTrack() {
        if (isBottomSheetCollapsed()) {
            this.collapseBottomSheet()
        }

        if (drawerLayout?.isDrawerOpen(8388611) == true) {
            closeDrawer()
        }

        // Without an active network a notice is shown and nothing else happens.
        val activeNetworkInfo =
            (getSystemService("connectivity") as ConnectivityManager?)
                ?.activeNetworkInfo
        val isConnected = activeNetworkInfo != null
        if (!isConnected) {
            ToastUtils.showNotice(R.string.no_internet_connection_try_again)
        }
        if (!isConnected) return
        if (PlaybackController.isYouTubeTrack() &&
            PlaybackController.youTubePlaying
        ) {
            PlaybackController.pauseYouTube()
            // When a YouTube track is playing, it is paused first and the follow-up task runs 500
            // ms later on the main looper. Otherwise recognition starts at once.
            mainHandler.postDelayed(
                MainActivityTask(this, 0),
                500L
            )
        } else {
            startRecognition()
        }
    }

    fun openSettings() {
        if (drawerLayout?.isDrawerOpen(8388611) == true) {
            closeDrawer()
        }
        // The video player stays when picture-in-picture is enabled and is hidden otherwise.
        if (!Options.pip) {
            hideVideoPlayer()
        }
        startActivity(
            Intent(this, SettingsActivity::class.java)
                .setFlags(276824064)
        )
    }

    fun openSleepTimer() {
        startActivity(
            Intent(this, CircularTimePicker::class.java)
                .setFlags(276824064)
        )
    }

    fun showMiniPlayerPeek() {
        updatePlayerState(false)
        // The mini-player peek is used while the player is active or the mini player is visible.
        // Otherwise the fixed collapsed height applies.
        if (PlayerState.isActive()) {
            bottomSheetBehavior?.setPeekHeight(miniPlayerPeekHeight())
        } else if (miniPlayerLayout != null && miniPlayerLayout?.visibility == View.VISIBLE) {
            bottomSheetBehavior?.setPeekHeight(miniPlayerPeekHeight())
        } else {
            // This flag is set only on the fallback path.
            initialized = true
            bottomSheetBehavior?.setPeekHeight(collapsedPeekHeight)
        }
    }

    fun updateTabTitle(position: Int) {
        // The tab is chosen from the pager's current item (0 when there is no pager), not from the
        // position argument.
        val tab = AdOverlay.tabLayout?.getTabAt(
            AdOverlay.viewPager?.currentItem
                ?: 0
        )
        var playerFragment: PlayerFragment? = null
        if (position <= 1) {
            configureActionBar(false)
            val hostFragment = getCurrentFragment2()
            if (hostFragment != null) {
                try {
                    val fragments = hostFragment.childFragmentManager.fragments
                    if (fragments.isNotEmpty()) {
                        // The last child fragment is treated as the current one. It is kept only
                        // if it is a PlayerFragment; otherwise the previous reference stays.
                        val lastFragment = fragments[fragments.lastIndex]
                        if (lastFragment is PlayerFragment) {
                            playerFragment = lastFragment
                        }
                    }
                } catch (error: Exception) {
                    // Errors while reading child fragments are reported and the title update
                    // continues.
                    ErrorReporter.reportError(error, false)
                }
            }
            if (playerFragment != null) {
                // A weak reference is used so this activity does not keep the fragment alive.
                currentFragmentRef = WeakReference(playerFragment)
            }
            setTitle(AdOverlay.currentTitleRes())
            // Positions 0 and 1 clear the tab tag and use the overlay's title resource instead.
            tab?.setTag("")
        } else {
            configureActionBar(true)
            val hostFragment = getCurrentFragment2()
            if (hostFragment != null) {
                try {
                    val fragments = hostFragment.childFragmentManager.fragments
                    if (fragments.isNotEmpty()) {
                        val lastFragment = fragments[fragments.lastIndex]
                        if (lastFragment is PlayerFragment) {
                            playerFragment = lastFragment
                        }
                    }
                } catch (error: Exception) {
                    ErrorReporter.reportError(error, false)
                }
            }
            if (playerFragment != null) {
                currentFragmentRef = WeakReference(playerFragment)
            }
            tab?.apply {
                // The tag holds comma-separated parts, and the second-to-last one becomes the
                // title. For example, "Rock,Top 40,x" becomes "Top 40". The tag is overwritten
                // with that part, so a later call sees a single part and keeps it. The toolbar
                // title changes only when the tag is not blank.
                var playlistTitle = (this.tag as String?).orEmpty()
                if (!playlistTitle.isBlank()) {
                    val titleParts = playlistTitle.split(",").toTypedArray()
                    if (titleParts.size >= 2) {
                        playlistTitle = titleParts[titleParts.size - 2]
                        this.setTag(playlistTitle)
                    }
                    toolbar?.title = playlistTitle
                }
            }
        }
    }
}
