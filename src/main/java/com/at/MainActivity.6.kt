package com.at

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import app.AppUtils
import atradio.app.R
import app.ui.listeners.BaseActivity
import com.at.components.GradientBorderLinearLayout
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.options.Options
import com.at.player.PlayerService
import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.messaging.FirebaseMessaging
import compat.ReceiverCompat
import control.MainController
import core.Platform
import core.SessionCache
import app.artist.Track
import dialog.RateDialog
import display.CutoutCompat
import fragments.ContainerFragment
import helpers.showDialog
import logging.LogLevel
import mainscreen.AdsInitListener
import mainscreen.CoverArtAdapter
import mainscreen.DebugFlags
import mainscreen.DrawerToggle
import app.playback.tasks.ErrorReporter
import mainscreen.MainClickListener
import mainscreen.MainLongClickListener
import mainscreen.MainRunnable
import mainscreen.MainTabs
import mainscreen.PageChangeCallback
import mainscreen.RootLayoutListener
import mainscreen.SeekBarListener
import mainscreen.SheetCallback
import mainscreen.SheetTouchInterceptor
import mainscreen.SimpleClickListener
import mainscreen.TabTitleStrategy
import network.ConnectionRunnable
import pages.MainPages
import pages.PagesAdapter
import playback.ServiceState
import push.PushSdk
import receivers.Receivers
import state.MainState
import text.enableMarquee
import util.AppConfig
import util.BuildChecks
import util.Checks
import util.ContextHolder
import util.Startup
import util.UiUtils

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    var actionButton: ImageButton? = null
    var albumArt: ImageView? = null
    var albumArtView: ImageView? = null
    var artistText: TextView? = null
    var artistText2: TextView? = null
    var artistText3: TextView? = null
    var backButton: ImageButton? = null
    var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior<View>? = null
    var bottomSheetView: View? = null
    var bufferProgress: ProgressBar? = null
    var playPauseProgress: ProgressBar? = null
    var closeButton: ImageView? = null
    var closeButton2: ImageButton? = null
    var controlsLayout: RelativeLayout? = null
    var coverView: ImageView? = null
    var durationView: TextView? = null
    var elapsedText: TextView? = null
    var emptyView: View? = null
    var equalizerIcon: ImageView? = null
    var equalizerIcon2: ImageView? = null
    var fab: FloatingActionButton? = null
    var favoriteIcon: ImageView? = null
    var favoriteIcon2: ImageView? = null
    var gradientBorderLayout: GradientBorderLinearLayout? = null
    var hintText: TextView? = null
    var initialized2 = false
    var appInForeground = false
    var isPaused = false
    var isStopped = false
    /**
     * Volatile so a write on one thread is visible to reads on others. A read followed by a write
     * is still not atomic.
     */
    @Volatile
    var isLoading = false
    var isRestored = false
    @Volatile
    var isRefreshing = false
    var lyricsIcon: ImageView? = null
    var miniPlayerLayout: RelativeLayout? = null
    var pagerAdapter: PageChangeCallback? = null
    var seekBar: SeekBar? = null
    var shareView: View? = null
    var shuffleIcon: ImageView? = null
    var speedIcon: ImageView? = null
    var titleText: TextView? = null
    var titleText2: TextView? = null
    var albumText: TextView? = null
    var countText: TextView? = null
    var artistDetailsView: TextView? = null
    var playButton: ImageButton? = null
    var hearthisBranding: ImageView? = null
    var backgroundBlurImage: ImageView? = null
    var viewPager: ViewPager2? = null
    var contentView: View? = null
    var contentLayout: RelativeLayout? = null
    var fragmentContainer: FrameLayout? = null
    var logoView: ImageView? = null
    var leftPanel: ViewGroup? = null
    var fullscreenHolder: ViewGroup? = null
    var contentContainer: ViewGroup? = null
    var queuePanel: LinearLayout? = null
    var lyricsPanel: LinearLayout? = null
    var fullscreenExpandIcon: ImageView? = null
    var playerContainer: RelativeLayout? = null
    var windowParams: WindowManager.LayoutParams? = null
    var mainState: MainState? = null

    /**
     * Each of these is overwritten with a pixel value in onCreate.
     */
    var collapsedWidth = 0
    var lyricsTopOffset = 11
    var paddingDp = 16
    var collapsedPeekHeight = 50
    var cacheLimit = 66

    var appBar: AppBarLayout? = null
    var toolbar: Toolbar? = null
    var drawerToggle: DrawerToggle? = null
    var downloadProgress: ProgressBar? = null
    var downloadButton: ImageView? = null
    var drawerLayout: DrawerLayout? = null

    // Drawer header views
    var avatarImage: ImageView? = null
    var accountTitle: TextView? = null
    var accountSubtitle: TextView? = null

    companion object {
        @JvmField
        var isSessionActive: Boolean = false
    }

    /**
     * Runnables posted here run on the UI thread, so they may touch views.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val featureFlag: Boolean
    val launchFlag: Boolean
    val startTime: Long
    val mainController: MainController

    var adFreeLauncher: AppUtils? = null
    /**
     * Runs before super.onCreate so whatever it sets on the activity is in place before the base
     * class creates its window and state.
     */
    public override fun onCreate(bundle: Bundle?) {
        UiUtils.configureActivity(this)
        super.onCreate(bundle)
        // This background thread is started before setContentView, so it runs alongside the rest
        // of this method and may start before any of the views below are bound.
        Thread(MainRunnable(this, 4)).start()

        // A failed topic subscription is reported and skipped, so onCreate carries on without it.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("new_playlists")
            FirebaseMessaging.getInstance().subscribeToTopic("news")
        } catch (e: Exception) {
            ErrorReporter.report(e, false)
        }

        if (DebugFlags.isDebug) {
            FirebaseMessaging.getInstance().subscribeToTopic("test")
        }

        // The field defaults hold dp values, and these lines swap them for pixels on this screen.
        // At a density of 2.0, 16 dp becomes 32 px. Before onCreate the fields still hold the raw
        // dp numbers.
        lyricsTopOffset = UiUtils.dpToPx(this, 11)
        paddingDp = UiUtils.dpToPx(this, 16)
        collapsedPeekHeight = UiUtils.dpToPx(this, 50)
        cacheLimit = UiUtils.dpToPx(this, 66)

        ContextHolder.init(this)

        // The global reference is set before the layout exists. Anything reading it during
        // onCreate, such as the rate prompt below, gets this instance with possibly unbound views.
        BaseApplication.mainActivity = this

        SessionCache.primary = null
        SessionCache.secondary = null

        // Initialisation is asynchronous, and the listener is called when it completes.
        MobileAds.initialize(this, AdsInitListener(this))

        initialized2 = true

        // This can only switch the option on, and only when the check allows it and the platform
        // supports picture-in-picture. It never switches it off.
        if (!Options.pip) {
            if (!Checks.isBlocked(this) && Platform.supportsPip()) {
                Options.pip = true
            }
        }

        // On a fresh start, startup runs only if the service is not already running. On a
        // recreation it always runs.
        if (!BaseApplication.isRecreating) {
            if (!ServiceState.isRunning()) {
                Startup.run()
            }

            // Visible takes precedence. When the app is started but not visible, the resume is
            // deferred instead.
            if (BaseApplication.isVisible) {
                appInForeground = true
            } else if (BaseApplication.isStarted) {
                BaseApplication.resumePending = true
            }

            // Posted only when a service instance already exists, and delayed by one second.
            if (Options.pip) {
                PlayerService.instance?.let { service ->
                    mainHandler.postDelayed(
                        com.applovin.impl.sdk.f0_2(16, this, service),
                        1000L
                    )
                }
            }
        } else {
            Startup.run()
        }

        // The flag is cleared after use, so the next creation counts as fresh unless something
        // sets it again.
        BaseApplication.isRecreating = false

        // Lets the hardware volume keys adjust the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
        isSessionActive = true
        setContentView(R.layout.main_activity)

        val window = this.window
        // Display cutouts exist from API 28. The attributes are written back because changing the
        // returned copy alone does not update the window.
        if (Build.VERSION.SDK_INT >= 28) {
            val attrs = window.attributes
            CutoutCompat.apply(attrs)
            window.attributes = attrs
        }

        collapsedWidth = UiUtils.dpToPx(this, 96)

        // UI Setup
        queuePanel = findViewById(R.id.pv_queue_panel)
        lyricsPanel = findViewById(R.id.pv_lyrics_panel)
        lyricsIcon = findViewById(R.id.pv_lyrics_icon)
        miniPlayerLayout = findViewById(R.id.pv_player_bar)
        bottomSheetView = findViewById(R.id.slide_panel)
        // Throws if the view has no BottomSheetBehavior in a CoordinatorLayout. The cast also
        // requires that behavior to be the touch-intercepting subclass.
        bottomSheetBehavior =
            bottomSheetView?.let { BottomSheetBehavior.from(it) as TouchInterceptorBottomSheetBehavior<View> }
        bottomSheetBehavior?.touchInterceptor = SheetTouchInterceptor(this)
        bottomSheetBehavior?.K = false
        bottomSheetView?.setOnClickListener(MainClickListener(this, 20))

        val pager = findViewById<ViewPager2>(R.id.ma_view_pager)
        MainPages.viewPager = pager
        // User swiping is disabled, so pages change only through code.
        pager?.isUserInputEnabled = false
        val pageChangeCallback = PageChangeCallback(this, 1)
        MainPages.pageCallback = pageChangeCallback
        MainPages.viewPager?.registerOnPageChangeCallback(pageChangeCallback)
        MainPages.adapter = PagesAdapter(this)
        // Each tab adds a fragment, title and icon together, which keeps the three lists
        // index-aligned.
        for (page in MainTabs.tabs) {
            val fragment = ContainerFragment()
            MainPages.adapter?.let { adapter ->
                adapter.fragments.add(fragment)
                adapter.titles.add(page.titleRes)
                adapter.icons.add(page.iconRes)
            }
        }
        // ViewPager2 keeps up to four pages on each side of the current one alive instead of
        // recreating them.
        MainPages.viewPager?.offscreenPageLimit = 4
        MainPages.viewPager?.adapter = MainPages.adapter

        // Setup Tab Layout
        val tabLayout = findViewById<TabLayout>(R.id.ma_tabs)
        MainPages.tabLayout = tabLayout
        // Attached after the adapter is set, because TabLayoutMediator.attach throws when the
        // pager has no adapter.
        if (tabLayout != null) {
            MainPages.viewPager?.let { vp ->
                TabLayoutMediator(tabLayout, vp, TabTitleStrategy(this)).attach()
            }
        }

        appBar = findViewById(R.id.ma_app_bar_layout)
        toolbar = findViewById(R.id.ma_toolbar)

        // This must run before configureActionBar and setTitle, which act on the support action
        // bar.
        setSupportActionBar(toolbar)

        toolbar?.setTitleTextColor(Color.WHITE)
        toolbar?.setOnClickListener(MainClickListener(this, 23))

        configureActionBar(false)
        setTitle(MainPages.currentTitle())

        bottomSheetBehavior?.addBottomSheetCallback(SheetCallback(this))

        bufferProgress = findViewById(R.id.pv_play_pause_bar_buffering)
        playButton = findViewById(R.id.pv_play_pause_bar)
        playButton?.visibility = View.INVISIBLE
        actionButton = findViewById(R.id.pv_exit_bar)
        actionButton?.setOnClickListener(MainClickListener(this, 24))

        albumArtView = findViewById(R.id.pv_cover_art_small)
        contentView = findViewById(R.id.pv_content)
        titleText = findViewById(R.id.pv_title)
        titleText?.enableMarquee()
        coverView = findViewById(R.id.pv_youtube_branding)
        hearthisBranding = findViewById(R.id.pv_hearthis_branding)
        albumText = findViewById(R.id.pv_find_similar)

        albumText?.setOnClickListener(MainClickListener(this, 25))
        artistText = findViewById(R.id.pv_go_to_artist)
        artistText?.setOnClickListener(MainClickListener(this, 26))
        artistText2 = findViewById(R.id.pv_gpt_magic)
        artistText2?.setOnClickListener(SimpleClickListener(2))

        val playlistRadar = findViewById<TextView>(R.id.pv_playlist_radar)
        playlistRadar.setOnClickListener(MainClickListener(this, 27))
        // The label depends on whether the radar has been opened before.
        playlistRadar.text = if (Options.playlistRadarOpened) getString(R.string.playlist_radar) else getString(R.string.youtube_playlists_with_this_song)
        titleText2 = playlistRadar
        artistText3 = findViewById(R.id.pv_artist)
        artistText3?.enableMarquee()
        coverView?.setOnClickListener(MainClickListener(this, 28))
        countText = findViewById(R.id.pv_title_details)
        countText?.enableMarquee()
        artistDetailsView = findViewById(R.id.pv_artist_details)
        artistDetailsView?.enableMarquee()
        controlsLayout = findViewById(R.id.pv_details_middle_panel)
        contentLayout = findViewById(R.id.pv_yt_player_holder_player_bar)
        fragmentContainer = findViewById(R.id.pv_yt_player_player_view_coverart)
        leftPanel = findViewById(R.id.pv_yt_player_holder_player_view_middle_row)
        fullscreenHolder = findViewById(R.id.ma_yt_player_holder_fullscreen)
        contentContainer = findViewById(R.id.ps_yt_player_holder_pocket_screen)
        logoView = findViewById(R.id.pv_pocket_screen)
        closeButton = findViewById(R.id.pv_queue)
        gradientBorderLayout = findViewById(R.id.pv_lyrics)
        fullscreenExpandIcon = findViewById(R.id.pv_expanded_fullscreen)
        equalizerIcon = findViewById(R.id.pv_more)
        equalizerIcon2 = findViewById(R.id.pv_equalizer)
        speedIcon = findViewById(R.id.pv_speed)
        emptyView = findViewById(R.id.player_view)
        shuffleIcon = findViewById(R.id.pv_shuffle)
        elapsedText = findViewById(R.id.pv_ad_free)
        backButton = findViewById(R.id.pv_previous)
        fab = findViewById(R.id.pv_play_pause)
        playPauseProgress = findViewById(R.id.pv_play_pause_round_progress)
        closeButton2 = findViewById(R.id.pv_next)
        favoriteIcon2 = findViewById(R.id.pv_repeat)
        seekBar = findViewById(R.id.pv_progress)
        hintText = findViewById(R.id.pv_position)
        durationView = findViewById(R.id.pv_duration)
        albumArt = findViewById(R.id.pv_like)

        favoriteIcon = findViewById(R.id.pv_split_screen)
        favoriteIcon?.setOnClickListener(SimpleClickListener(0))
        backgroundBlurImage = findViewById(R.id.pv_background_blur_image)
        // The cover-art pager starts with an empty Track until real track data arrives.
        viewPager = findViewById<ViewPager2>(R.id.pv_swipe_coverart)?.apply {
            adapter = CoverArtAdapter(this@MainActivity, Track())
        }

        // This is a separate callback instance from the one on the main pages pager, built with a
        // different mode value.
        val coverPageCallback = PageChangeCallback(this@MainActivity, 0)
        pagerAdapter = coverPageCallback
        this@MainActivity.viewPager?.registerOnPageChangeCallback(coverPageCallback)

        downloadProgress = findViewById(R.id.pv_download_progress)
        downloadButton = findViewById(R.id.pv_download)
        downloadButton?.setOnClickListener(MainClickListener(this, 3))

        albumArt?.setOnClickListener(MainClickListener(this, 4))
        shareView = findViewById(R.id.pv_share)
        shareView?.setOnClickListener(MainClickListener(this, 5))

        findViewById<View>(R.id.pv_playback_control)
            .setOnClickListener(SimpleClickListener(
                1
            )
            )

        val navView = findViewById<NavigationView>(R.id.ma_navigation)

        val navHeader = navView.getHeaderView(0)

        Glide.with(this).load(R.drawable.ic_launcher).f(b9.p_2.a)
            .g(R.drawable.empty).e()
            .into(navHeader.findViewById(R.id.dw_app_icon) as ImageView)
        avatarImage = navHeader.findViewById(R.id.dw_image_avatar) as ImageView
        accountSubtitle = navHeader.findViewById(R.id.drawer_text_email) as TextView
        accountTitle = navHeader.findViewById(R.id.drawer_text_username) as TextView

        navHeader.findViewById<View>(R.id.vh_settings)
            .setOnClickListener(MainClickListener(this, 6))

        // One listener is shared by the avatar, title and subtitle, so a tap on any of them does
        // the same thing.
        val openPremiumCallback = MainClickListener(this, 7)
        this.avatarImage?.setOnClickListener(openPremiumCallback)
        this.accountSubtitle?.setOnClickListener(openPremiumCallback)
        this.accountTitle?.setOnClickListener(openPremiumCallback)

        playButton?.setOnClickListener(MainClickListener(this, 8))
        playButton?.setOnLongClickListener(MainLongClickListener(this, 0))
        closeButton?.setOnClickListener(MainClickListener(this, 9))
        gradientBorderLayout?.setOnClickListener(MainClickListener(this, 10))
        logoView?.setOnClickListener(MainClickListener(this, 11))
        fullscreenExpandIcon?.setOnClickListener(MainClickListener(this, 12))
        equalizerIcon?.setOnClickListener(MainClickListener(this, 13))
        equalizerIcon2?.setOnClickListener(MainClickListener(this, 14))
        speedIcon?.setOnClickListener(MainClickListener(this, 15))
        seekBar?.run {
            progressDrawable?.setColorFilter(-1, PorterDuff.Mode.MULTIPLY)
            setOnSeekBarChangeListener(SeekBarListener(this@MainActivity, 0))
        }
        shuffleIcon?.setOnClickListener(MainClickListener(this, 16))
        elapsedText?.setOnClickListener(MainClickListener(this, 17))
        backButton?.setOnClickListener(MainClickListener(this, 18))
        fab?.setOnClickListener(MainClickListener(this, 19))
        closeButton2?.setOnClickListener(MainClickListener(this, 21))
        favoriteIcon2?.setOnClickListener(MainClickListener(this, 22))

        // Runs after the icons are bound so they show the saved shuffle and repeat state.
        updateShuffleButton()
        updateRepeatButton()

        // Drawer setup
        drawerLayout = findViewById(R.id.ma_drawer)
        toolbar?.let {
            drawerToggle = DrawerToggle(this, it, drawerLayout)
        }
        drawerLayout?.setDrawerListener(drawerToggle)
        drawerToggle?.f()

        val navigationView = findViewById<NavigationView>(R.id.ma_navigation)
        navigationView.setNavigationItemSelectedListener(this)
        val menu = navigationView.menu
        // findItem returns null for an id not in the menu, hence the null-safe hide.
        val menuItems = arrayOf(
            menu.findItem(R.id.md_download),
            menu.findItem(R.id.md_how_to_download),
            menu.findItem(R.id.md_import_youtube_playlists),
            menu.findItem(R.id.md_download_dropbox)
        )
        for (item in menuItems) {
            item?.isVisible = false
        }

        // The media receiver accepts only these three action strings.
        val intentFilter = IntentFilter()
        intentFilter.addAction("prev")
        intentFilter.addAction("next")
        intentFilter.addAction("play_pause")
        ReceiverCompat.register(
            this, Receivers.mediaButtonReceiver, intentFilter, 4
        )

        val systemDialogFilter = IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        ReceiverCompat.register(
            this, Receivers.systemDialogReceiver, systemDialogFilter, 4
        )

        // Rate prompt
        if (!Options.noRatePrompt) {
            Options.executionCount++

            if (Options.executionCount >= Options.executionCountFactor * 5 && System.currentTimeMillis() >= Options.startUsing + Options.executionCountFactor * (1000 * 60 * 60 * 24 * 2) && !DebugFlags.isDebug) {
                BaseApplication.mainActivity?.let { activity ->
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        RateDialog().showDialog(activity, "")
                    }
                }
            }
        }

        elapsedText?.rootView?.let { rootView ->
            rootView.viewTreeObserver?.addOnGlobalLayoutListener(RootLayoutListener(
                rootView, this
            ))
        }

        val cm = getSystemService("connectivity") as ConnectivityManager?
        if (cm?.activeNetworkInfo == null) {
            BaseApplication.mainActivity?.let { activity ->
                if (!activity.isDestroyed && !activity.isFinishing && activity.playerContainer != null) {
                    activity.runOnUiThread(ConnectionRunnable(false, 1))
                }
            }
            com.google.android.gms.internal.play_billing.a_2.B(3, mainHandler)
        }

        handleIntent()

        // Stamped after intent handling, on every creation.
        Options.lastUsing = System.currentTimeMillis()

        if (DebugFlags.isDebug) {
            PushSdk.getInstance().debug.logLevel = LogLevel.VERBOSE
        }

        // The cast throws if the configured value is not a String.
        PushSdk.getInstance().initWithContext(this, AppConfig.pushAppId.value as String)

        // This is set after the debug-only topic and log-level steps above, so on a test device it
        // affects only checks made after this point.
        if (BuildChecks.isTestDevice()) {
            DebugFlags.isDebug = true
        }

        if (Checks.isAllowed(this)) {
            // Runs after a nine-second delay on the main thread, and only when the check allows
            // it.
            mainHandler.postDelayed(MainRunnable(this, 5), 9000)
        }
    }

}
