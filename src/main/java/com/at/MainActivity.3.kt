package com.at

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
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
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import atradio.app.R
import com.applovin.exoplayer2.b.d0
import com.at.components.GradientBorderLinearLayout
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.recognition.ShazamActivity
import com.bumptech.glide.b_2
import com.bumptech.glide.k_2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import java.io.Serializable
import java.lang.ref.WeakReference
import app.lyrics.LyricsFragment
import app.artist.Track
import mi.Analytics
import o7.ServiceTask
import app.feed.PlayerFragment
import p7.SetPageTask
import app.util2.ViewUtils
import s6.BottomSheetUtils
import app.download.ApiUrls
import app.download.ArtistInfo
import app.download.DensityUtils
import app.download.PermissionUtils
import app.download.TimeUtils
import app.playback.tasks.ArtTarget
import app.playback.tasks.ArtworkResolver
import app.playback.tasks.CoverTarget
import app.playback.tasks.ErrorReporter
import app.playback.tasks.FeatureFlags
import app.playback.tasks.IntentActionTask
import app.playback.tasks.PermissionCallback
import app.playback.tasks.PermissionRationale
import app.playback.tasks.PlaybackController
import app.library.scan.DebouncedChangeObserver
import w6.PlayerEngine
import app.ui.listeners.BaseActivity
import z7.TabNavigator

class MainActivity: BaseActivity(), NavigationView.OnNavigationItemSelectedListener  {

    var isRefreshing: Boolean = false
    var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior? = null
    var miniPlayerLayout: RelativeLayout? = null
    var albumArtView: ImageView? = null
    var contentLayout: RelativeLayout? = null
    var coverFrame: FrameLayout? = null
    var sidePanel: ViewGroup? = null
    var contentContainer: ViewGroup? = null
    var playerLayout: RelativeLayout? = null
    var playlistPager: ViewPager2? = null
    var contentView: View? = null
    var playButton: ImageButton? = null
    var progressBar: ProgressBar? = null
    var actionButton: ImageButton? = null
    var lyricsPanel: LinearLayout? = null
    var headerText: TextView? = null
    var playerArtView: ImageView? = null
    var repeatIcon: ImageView? = null
    var shuffleIcon: ImageView? = null
    var equalizerIcon: ImageView? = null
    var favoriteIcon: ImageView? = null
    var lyricsButton: TextView? = null
    var sleepTimerIcon: ImageView? = null
    var radioInfoText: TextView? = null
    var loadingProgress: ProgressBar? = null
    var radioDetailsText: TextView? = null
    var backgroundArtView: ImageView? = null
    var similarSongsButton: TextView? = null
    var nextButton: ImageButton? = null
    var artistText: TextView? = null
    var emptyText: TextView? = null
    var optionsIcon: ImageView? = null
    var fab: FloatingActionButton? = null
    var gradientBorderLayout: GradientBorderLinearLayout? = null
    var previousButton: ImageButton? = null
    var lyricsIcon: ImageView? = null
    var closeQueueButton: ImageView? = null
    var addIcon: ImageView? = null
    var seekBar: SeekBar? = null
    var controller: DebouncedChangeObserver? = null
    var coverView2: ImageView? = null
    var limitedModeIcon: ImageView? = null
    var isPaused: Boolean = false
    var shareView: View? = null
    var windowParams: WindowManager.LayoutParams? = null
    var videoIcon: ImageView? = null
    var pipContainer: FrameLayout? = null
    var selectedItemIndex = 0
    /**
     * Volatile so a write on one thread is seen by readers on others.
     */
    @Volatile
    var active = false
    var optionsMenu: Menu? = null
    var titleText: TextView? = null
    var fragmentRef: WeakReference<PlayerFragment>? = null
    var canExit = false
    var detailsText: TextView? = null
    var lyricsFragment: LyricsFragment? = null
    var menuReady = false
    var drawerLayout: DrawerLayout? = null
    var isResumed = false
    var restored = false
    var slideOffset = 0f // collapsed or expanded
    var permissionAsked = false
    var tabsReady = false
    var fullscreenRequested = false
    @Volatile
    var appInForeground = false
    var smallSize = 16
    var mediumSize = 50
    var largeSize = 66
    val mainHandler = Handler(Looper.getMainLooper())
    val supportsPip: Boolean
    var hasBottomPadding = false
    val createdAt: Long
    val playerEngine: PlayerEngine
    var accentColor = 0
    val imageTarget: CoverTarget
    var pendingFirstTrack = false

    /**
     * The argument is consulted only when the current track reports no lyrics. The sparkle icon is
     * for empty text, the check icon otherwise.
     */
    fun updateLyricsIcon(lyrics: String) {
        if(PlaybackController.currentTrack().hasLyrics()){
            gradientBorderLayout?.let { ViewUtils.setGone(it) }
        }else {
            gradientBorderLayout?.setLyricsState(accentColor, Options.lyrics)
            lyricsIcon?.setImageResource(
                if (lyrics.isEmpty()) R.drawable.ic_sparkle_14 else R.drawable.ic_check_14
            )
        }
    }

    fun handleIntent() {
        if (intent == null) {
            return
        }

        // The action task is posted for every intent, including the file observer one, so it runs
        // after this method returns, not inline.
        val action = intent?.action
        mainHandler.post(IntentActionTask(action, this))

        if (intent.action != null && intent.action == "FILE_OBSERVER_NOTIFICATION_ACTION") {
            collapseBottomSheet()
            Options.localPageIndex  = 0 // new songs
            com.google.android.gms.internal.play_billing.a_2.B(3, mainHandler)
            Analytics.sendEvent("notification_new_local_songs_opened")
        } else {
            val extras = intent.extras
            if (extras != null) {
                if (extras.getBoolean("fullscreen")) {
                    fullscreenRequested = true
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }

                if (extras.getBoolean("open_local_music")){
                    // Works on the current activity, which may not be this instance, and only
                    // while it is neither destroyed nor finishing.
                    val p = BaseApplication.currentActivity
                    if (p != null && !p.isDestroyed && !p.isFinishing) {
                        p.resetBottomSheet()
                        TabNavigator.selectTab(R.string.offline_c_application)
                        // The page is posted only when the index changes, so an already shown
                        // first page is not set again.
                        if (Options.localPageIndex != 0) {
                            Options.localPageIndex = 0
                            p.mainHandler.post(SetPageTask(2))
                        }
                    }
                } else if (extras.getBoolean("open_radio")){
                    // The offline tab is selected before the radio tab.
                    TabNavigator.selectTab(R.string.offline_c_application)
                    TabNavigator.tabLayout?.g(R.string.radio)?.a()
                } else if (extras.getBoolean("open_download")){
                    TabNavigator.tabLayout?.g(R.string.download)?.a()
                }
            }
        }
    }

    /**
     * The icon is refreshed on every call, but the fragment is created once. Later calls with
     * different text return early without replacing it.
     */
    fun showLyrics(lyricsText: String) {
        updateLyricsIcon(lyricsText)

        if (lyricsFragment != null) {
            return
        }

        // An unset accent of -1 is replaced with a fixed fallback colour before it reaches the
        // fragment.
        if (accentColor == -1) {
            accentColor = -6381922
        }
        val fragment = LyricsFragment(lyricsText, accentColor)

        val ft = androidx.fragment.app.a_2(supportFragmentManager)
        val containerId = lyricsPanel?.id ?: -1
        if (containerId != -1) {
            ft.i(containerId, fragment, "fragmentLyrics")
            ft.d(true)
        }

        lyricsFragment = fragment
    }

    /**
     * Has no effect unless Options.pip is on. Foreground uses contentContainer. A collapsed sheet
     * uses coverFrame only when neither queue nor lyrics is shown, else sidePanel. Otherwise
     * contentLayout.
     */
    fun updatePipContainer() {
        if (Options.pip) {
            if (appInForeground) {
                attachFloatingPlayer(contentContainer)
            } else if (isBottomSheetCollapsed()) {
                if (!Options.queue && !Options.lyrics) {
                    attachFloatingPlayer(coverFrame)
                    updateCoverArt(false)
                } else {
                    attachFloatingPlayer(sidePanel)
                }
            } else {
                attachFloatingPlayer(contentLayout)
            }
        }
    }

    /**
     * Returns false when key is absent. Otherwise key is cleared and the bundle written back to
     * the intent, so a repeated call with the same intent no longer finds it. key2 is optional; an
     * empty key2 gives an empty second value.
     */
    fun consumeExtra(key: String, bundle: Bundle, key2: String): Boolean {
        if (bundle.getString(key) == null) {
            return false
        }

        val value = bundle.getString(key) ?: ""
        bundle.putString(key, null)
        intent.putExtras(bundle)

        var value2 = ""
        if (key2.isNotEmpty()) {
            value2 = bundle.getString(key2) ?: ""
            bundle.putString(key2, null)
        }

        buildJsonPair(key, value, key2, value2)

        return true
    }

    fun updatePlayState(isPlaying: Boolean) {
        if (isPlaying) {
            setPlayIcon(R.drawable.ic_pause_24)
        } else {
            setPlayIcon(R.drawable.ic_play_24)
        }

        // Bottom padding expands the slide panel even when paused.
        if (isPlaying || hasBottomPadding) {
            expandSlidePanel()
        }

        if(Options.pip){
            // A fullscreen request skips all floating player placement and the PiP relaunch.
            if(fullscreenRequested){
                return
            }
            if(appInForeground){
                if (findViewById<View>(R.id.pp_power_saver_pip_base).visibility == View.VISIBLE){
                    attachFloatingPlayer(contentContainer)
                }
                val appCompatActivity: AppCompatActivity? = BaseApplication.currentActivity
                if (appCompatActivity != null && PlayerService.instance != null) {
                    val track = PlayerService.currentTrack()
                    if (track != null) {
                        val trackName = appCompatActivity.findViewById<TextView>(R.id.trackName)
                        trackName?.setText(track.title)
                        val artist = appCompatActivity.findViewById<TextView>(R.id.ArtistBatterySaver)
                        artist?.setText(track.artist)
                    }
                }
            } else if (isBottomSheetCollapsed()) {
                // This branch runs only when the sheet is collapsed, so the argument is always
                // true here.
                updatePlayerLayout(isBottomSheetCollapsed())
            } else {
                if (PlaybackController.isRadioMode() || PlaybackController.isLocalMode()) {
                    attachFloatingPlayer(contentLayout)
                }
                updatePlayerLayout(false)
            }

            // Check if it has the capability to enter PIP mode
            if (!isResumed && BottomSheetUtils.canEnterPip() && !isInPictureInPictureMode) {
                if (PlaybackController.isRadioMode()) {
                    val pipIntent = Intent(this, MainActivity::class.java)
                    pipIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    pipIntent.putExtra("activatePipOnResume", true)
                    try {
                        startActivity(pipIntent)
                    } catch (e: Exception) {
                        ErrorReporter.report(e, false)
                    }
                }
            }
        }
    }

    /**
     * Synchronized so the flag is set once even when called from several threads.
     */
    @Synchronized
    fun markInitialized() {
        if (isRefreshing) return

        isRefreshing = true
    }

    /**
     * Runs only when the stored value is not -1 and the artwork resolver is ready; otherwise
     * nothing is restored.
     */
    @Synchronized
    fun restorePlayerState() {
        if (com.bumptech.glide.d_2.b != -1L && ArtworkResolver.isReady) {

            if (PlaybackController.isPlaying) {
                setPlayIcon(R.drawable.ic_pause_24)
            } else {
                setPlayIcon(R.drawable.ic_play_24)
            }

            showPlayerPanel(false)
            // restore current queue
            loadPlaylist(PlaybackController.currentPlaylist)
            applyCurrentTrack(this)
            // if previous position less than duration retain the position.
            if (PlaybackController.duration != 0L && Options.positionMs < PlaybackController.duration) {
                val positionMs = Options.positionMs
                val duration = PlaybackController.duration
                seekBar?.max = TimeUtils.toProgress(duration)
                seekBar?.progress = TimeUtils.toProgress(positionMs)
            }
        }
    }

    fun startRecognition() {
        val requiredPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        if (PermissionUtils.hasPermissions(this, requiredPermissions)) {
            // The recognizer opens in a new task and is kept out of the recents list.
            this.startActivity(
                Intent(this, ShazamActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) )
        } else {
            // 25101 is the request code sent with this permission request.
            PermissionUtils.requestPermissions(
                this, requiredPermissions,
                Options.recordAudioRationaleAsked,
                25101,
                PermissionRationale.rationale,
                PermissionCallback(this, 3))
        }
    }

    /**
     * Views are shown when inPip is false and hidden when it is true. In landscape with inPip
     * true, only fullscreenRequested is set before returning, so no view, drawer or status bar
     * change happens.
     */
    fun updatePlayerLayout(inPip: Boolean) {
        val hideUI = !inPip

        if (inPip && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){ // fullscreen
            fullscreenRequested = true
            Analytics.trackOrientation()
            return
        }
        // Lock the menu drawer
        drawerLayout?.setDrawerLockMode(
            if (inPip) DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            else DrawerLayout.LOCK_MODE_UNLOCKED
        )
        if (inPip) {
            fragmentRef?.get()?.collapse()
        }
        DensityUtils.setVisibleFlag(artistText, hideUI)
        DensityUtils.setVisibleFlag(artistText, hideUI)
        DensityUtils.setVisibleFlag(headerText, hideUI)
        // Album art and contentLayout are exclusive: album art for tracks outside radio and local
        // mode, contentLayout for those two modes.
        DensityUtils.setVisibleFlag(albumArtView, hideUI && !PlaybackController.isRadioMode() && !PlaybackController.isLocalMode())
        DensityUtils.setVisibleFlag(contentLayout, hideUI && (PlaybackController.isRadioMode() || PlaybackController.isLocalMode()))
        DensityUtils.setVisibleFlag(actionButton, hideUI)
        DensityUtils.setVisibleFlag(contentView, hideUI)
        DensityUtils.setVisibleFlag(playButton, hideUI)
        DensityUtils.setVisibleFlag(coverView2, inPip)

        updateLayoutVisibility(inPip)
        updateLyrics(inPip)
        updateQueueButtons(inPip)
        updateDownloadButton(PlaybackController.currentTrack())

        DensityUtils.setActivatedFlag(BaseApplication.currentActivity?.favoriteIcon, PlaybackController.isRadioMode())

        progressBar?.visibility = View.GONE
        // Set the status bar color
        var color = 0
        // Without inPip the status bar is transparent (0) except for theme 2.
        if (hideUI) {
            if (Options.theme == 2) {
                color = -43230
            }
        } else {
            // selectedItemIndex holds a colour value, set in displayTrack from Options.light, not
            // a list position.
            color = selectedItemIndex
        }
        window.setStatusBarColor(color)
    }

    fun isBottomSheetExpanded(): Boolean {
        val behavior = bottomSheetBehavior
        // False when no behavior is attached.
        return behavior != null && behavior.L == 4
    }

    /**
     * Ignored until the activity is resumed. An empty track or a missing header shows the empty
     * text instead.
     */
    fun displayTrack(track: Track) {
        if (!isResumed) {
            return
        }
        if (!track.isEmpty() && headerText != null) {
            // pendingFirstTrack is cleared only while the feature flag is on.
            if (FeatureFlags.enabled && pendingFirstTrack) {
                pendingFirstTrack = false
            }
            coverFrame?.let { ViewUtils.setVisible(it, !Options.queue && !Options.lyrics) }
            emptyText?.visibility = View.INVISIBLE
            headerText?.text = String.format("%s %s", track.title, track.artist)
            artistText?.text = track.artist
            titleText?.text = track.title
            detailsText?.text = track.getSubtitle(this)
            limitedModeIcon?.visibility = if (PlaybackController.isLimitedMode()) View.VISIBLE else View.INVISIBLE
            videoIcon?.visibility =
                if (PlaybackController.currentTrack().isRemote() && PlaybackController.currentTrack().isRestricted()) View.INVISIBLE
                else View.VISIBLE
            optionsIcon?.visibility = if (PlaybackController.isLimitedMode()) View.INVISIBLE else View.VISIBLE
            addIcon?.visibility = if (PlaybackController.isLimitedMode()) View.INVISIBLE else View.VISIBLE
            lyricsButton?.let {
                ViewUtils.setShown(it, currentLyrics().isNotEmpty()
                        || PlaybackController.isRadioMode()
                        || PlaybackController.currentTrack().hasDescription()
                        || PlaybackController.currentTrack().hasSourceUrl()
                        || PlaybackController.currentTrack().hasVideoId()
                        || PlaybackController.currentTrack().hasAlbumInfo())
            }
            similarSongsButton?.let {
                ViewUtils.setShown(it, currentLyrics().isNotEmpty() || PlaybackController.isRadioMode())
            }
            similarSongsButton?.text =
                if (PlaybackController.isRadioMode()) getString(R.string.similar_c_songs)
                else getString(R.string.watch_video_on_youtube)
            radioInfoText?.let { ViewUtils.setShown(it, PlaybackController.isRadioMode()) }
            radioDetailsText?.let { ViewUtils.setShown(it, PlaybackController.isRadioMode()) }
            updateDownloadButton(track)
            val isFavorite = track.isFavorite()
            mainHandler.post(d0(this, isFavorite, 2))
            // The play button shows only for a remote active track with the sheet expanded.
            playButton?.visibility =
                if (PlaybackController.activeTrack().isRemote() && isBottomSheetExpanded()) View.VISIBLE
                else View.INVISIBLE
            shareView?.let { ViewUtils.setVisible(it, !PlaybackController.isRadioMode()) }
            val artworkUrl = track.getArtworkUrl()
            // Set here so updatePlayerLayout can later use it as the status bar colour.
            selectedItemIndex = if (Options.light) -43230 else -16777216
            bottomSheetBehavior?.K = true
            val executor = r9.f_2.a
            // Image requests start only while the activity is neither destroyed nor finishing.
            if (!isDestroyed && !isFinishing) {
                val artwork = ArtworkResolver.resolveArtwork(this, track.id, artworkUrl)
                val artView = albumArtView
                if (artView != null) {
                    ((b_2.b(this).e(this).m(artwork).e() as k_2<*>).b() as k_2<*>).F(artView)
                }
                // Bitmap request used to pick the accent color
                val colorRequest = (b_2.b(this).e(this).c().I(artwork).e() as k_2<Bitmap>).e() as k_2<Bitmap>
                colorRequest.G(imageTarget, null, colorRequest, executor)
            }
            updateLyrics(isBottomSheetCollapsed())
            if (!isDestroyed && !isFinishing) {
                playlistPager?.currentItem = Options.playlistPosition
                // Blurred background artwork
                val blur = gg.a_2(40, 6)
                val blurOptions = n9.g_2().x(blur, true) as n9.g_2
                val crossFade = p9.a_2(300, true)
                val transition = j9.c_2()
                transition.a = crossFade
                val backgroundTarget = ArtTarget(backgroundArtView, 0)
                var background: Serializable
                // Remote tracks use resolved artwork at scale 1. Radio and local tracks use a
                // thumbnail or cover path scaled to 1.5, with art1 taking the place of an invalid
                // URL.
                if (!PlaybackController.isRadioMode() && !PlaybackController.isLocalMode()) {
                    backgroundArtView?.let { ViewUtils.setScale(it, 1.0f) }
                    background = ArtworkResolver.resolveArtwork(this, track.id, track.getArtworkUrl())
                } else {
                    backgroundArtView?.let { ViewUtils.setScale(it, 1.5f) }
                    val url: String = if (PlaybackController.isRadioMode()) {
                        ArtistInfo.thumbnailUrl(track.id)
                    } else {
                        PlaybackController.currentTrack().coverPath
                    }
                    background = url
                    if (ApiUrls.isInvalid(url)) {
                        background = R.drawable.art1
                    }
                }
                val request = (b_2.b(this).e(this).m(background).J(transition)
                    .l(ColorDrawable(-16777216)) as k_2<Drawable>)
                    .E(b_2.b(this).e(this).l(R.drawable.art1).B(blurOptions))
                val blurredRequest = (request.u(i9.n_2.c, i9.h_2(0)) as k_2<Drawable>).B(blurOptions)
                blurredRequest.G(backgroundTarget, null, blurredRequest, executor)
            }
            updateLayoutVisibility(isBottomSheetCollapsed())
            updateQueueButtons(isBottomSheetCollapsed())
            return
        }
        emptyText?.visibility = View.VISIBLE
    }

    /**
     * False when no behavior is attached.
     */
    fun isBottomSheetCollapsed(): Boolean {
        return bottomSheetBehavior?.let { BottomSheetUtils.isCollapsed(it) } == true
    }

    /**
     * The PiP branch tests the stored slideOffset field rather than the argument, so it reacts to
     * the last recorded offset, while the other branches use the offset passed in.
     */
    fun onBottomSheetSlide(bottomSheetSlideOffset: Float) {
        if (Options.pip) {
            if (pipContainer != null) {
                if (slideOffset == 1f) {
                    showFloatingPlayer()
                    updateCoverArt(!PlaybackController.isPlaying)
                } else {
                    if (PlaybackController.isRadioMode() || PlaybackController.isLocalMode()) {
                        attachFloatingPlayer(contentLayout)
                    }
                    updatePlayerLayout(false)
                    updateCoverArt(false)
                }
            }
        } else if (bottomSheetSlideOffset == 1f) {
            // Reaching full offset starts playback if it is paused.
            if (!PlaybackController.isPlaying) {
                PlaybackController.play()
            }

            updateCoverArt(!PlaybackController.isPlaying)

            if (!PlaybackController.isPlaying && Options.pip) {
                if (pipContainer != null) {
                    pipContainer!!.visibility = View.INVISIBLE
                }
            }

        } else {

            if (miniPlayerLayout != null) {
                // Force layout recalculation
                miniPlayerLayout!!.requestLayout()
            }
            // When paused, the service task is posted on the service handler only if a service
            // instance exists.
            if (!PlaybackController.isPlaying) {
                val s = PlayerService.instance
                if (s != null) {
                    PlayerService.handler.post(ServiceTask(s, 18))
                }
            }
        }
    }
}
