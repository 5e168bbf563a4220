/*
 * Runs the app's main screen: a row of tabbed host pages under a toolbar and a navigation drawer,
 * and a draggable bottom sheet that holds the player, whose single video view moves between cover,
 * side, content and fullscreen containers and into system picture-in-picture. onCreate binds the
 * views, wires numbered MainClickListener variants to them, registers the media-button and
 * system-dialog receivers and publishes the activity as BaseApplication.mainActivity; onDestroy
 * releases those again. Playback state lives in PlaybackController and PlayerService, and the
 * activity mirrors it: displayTrack, updatePlayState and updatePlayerLayout redraw the sheet, and
 * attachFloatingPlayer reparents pipContainer. Remote config, purchase and history events arrive
 * over EventBus between onStart and onStop, while drawer items, menu items and activity results
 * all route into the same helper methods.
 */
package com.at

import a5.WindowFlags
import actions.RationaleCallback
import com.google.android.gms.ads.AdLoader
import ads.AdState
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteAction
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.speech.RecognizerIntent
import android.text.format.DateFormat
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.artist.ClickActionListener
import app.artist.Track
import app.browser.FolderBrowser
import app.compat.CompatDelegate
import app.download.ApiUrls
import app.download.ArtistInfo
import app.download.ChannelFactory
import app.download.DropboxServers
import app.download.DensityUtils
import app.download.DialogColorListener
import app.download.FragmentUtils
import app.download.LocaleHelper
import app.download.MediaFileDeleter
import app.download.MediaUtils
import app.download.OrientationListenerHolder
import app.download.PendingIntentFlags
import app.download.PermissionUtils
import app.download.PipSupport
import app.download.PlayerUtils
import app.download.ScreenUtils
import app.download.SetSoundBlock
import app.download.TimeSetListener
import app.download.TimeUtils
import app.feed.MessageHelper
import app.feed.OpenDefaultPlaylistJob
import app.feed.PlayerFragment
import app.feed.ScreenCoroutine
import app.fetch.ActionSource
import app.fetch.Playlist
import app.data.PlaylistEntry
import app.database.DatabaseFiles
import app.database.DatabaseHelper
import app.repository.PlaylistRepository
import app.playlist.ui.AddToPlaylistDialog
import app.playlist.ui.PlaylistItem
import app.fetch.PlaylistUtils
import app.home.HomeFragment
import app.library.scan.DebouncedChangeObserver
import app.library.scan.RefreshIndexLambda
import app.lyrics.LyricsFragment
import app.playback.tasks.QueueAndLikes
import app.playback.tasks.ArtTarget
import app.playback.tasks.ArtworkResolver
import app.playback.tasks.GoogleTokens
import app.playback.tasks.CoverTarget
import app.playback.tasks.DialogCancelListener
import app.playback.tasks.DialogDismissListener
import app.playback.tasks.ErrorReporter
import app.playback.tasks.ExitPanelCallback
import app.playback.tasks.FeatureFlags
import app.playback.tasks.IntentActionTask
import app.playback.tasks.launchPlayback
import app.playback.tasks.LoadAccountTask
import app.playback.tasks.MainActivityTask
import app.playback.tasks.MainClickListener as TasksMainClickListener
import app.playback.tasks.OpenPlaylistTask
import app.playback.tasks.PermissionCallback
import app.playback.tasks.PermissionFlags
import app.playback.tasks.PermissionRationale
import app.playback.tasks.PipIcons
import app.playback.tasks.PlaybackController
import app.playback.tasks.PlaylistListener
import app.playback.tasks.RefreshQueueTask
import app.playback.tasks.StopCoroutine
import app.playback.tasks.TouchListener
import app.playback.tasks.TrackLoadJob
import app.playback.tasks.WriteSettingsBlock
import app.playback.tasks.WriteSettingsCallback
import app.search.SearchController
import app.share.IntentRouter
import app.keyinput.EventDispatcher
import app.youtubeplaylist.PlaylistLoader
import app.ui.listeners.BaseActivity
import app.ui.listeners.PlayerLock
import app.ui.listeners.ToastUtils
import app.util.AppHelpers
import app.util2.ViewUtils
import arrays.ArrayUtils
import atradio.app.R
import b5.AppUtils
import b7.ServiceHelper
import app.coroutines.CoroutineDispatchers
import billing.AppUtils as BillingAppUtils
import billing.PurchaseManager as BillingPurchaseManager
import com.android.facebook.ads
import com.at.components.CircularTimePicker
import com.at.components.GradientBorderLinearLayout
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.cutter.MediaEditActivity
import com.at.components.equalizer.EqActivity
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity
import com.at.player.PlayerService
import com.at.recognition.ShazamActivity
import com.at.tags.TagEditorActivity
import com.at.ui.chat.ChatActivity
import com.at.ui.dialogs.PlaybackSpeedPicker
import com.at.ui.submit.SubmitActivity
import com.at.ui.themes.ThemesActivity
import com.bumptech.glide.CommonHelpers
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.dropbox.core.android.Auth
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.oauth.DbxCredential
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.common.AccountPicker
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.messaging.FirebaseMessaging
import com.ironsource.mediationsdk.IronSource
import com.onesignal.OneSignal
import common.enterPip
import compat.ReceiverCompat
import compat.SdkVersions
import core.AppSettings as CoreAppSettings
import core.RefreshListJob
import core.DebugInfoListener
import core.EditTrackAction
import core.LibraryLoadTask
import core.MainActivityCallback
import core.NavigationClickListener
import core.StartRadioRunnable
import core.PlaybackCallback
import core.SessionCache
import core.ShareAllPlaylistsTask
import cutter.MediaInfo
import dialogs.ConfirmDialog
import display.CutoutCompat
import download.SocialLinks
import engine.LayoutDefaults
import w6.AdEngine
import events.ClearHistoryEvent
import events.PipClosedEvent
import events.PurchasesLoadedEvent
import events.RemoteConfigLoadedEvent
import feed.AddToPlaylistTask
import feed.HistoryJob
import feed.RecommendedSongsJob
import feed.SearchOverlay
import filters.ItemValidator
import folders.FoldersPageFragment
import genres.GenreStrings
import groups.GroupsPageFragment
import helpers.UiHelpers
import helpers.showDialog
import host.HostFragment
import push.PushSdk
import j7.ActivityResultEvent
import j7.PlaylistPositionEvent
import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import localpages.LocalPageFragment
import com.onesignal.debug.LogLevel
import mainscreen.AdsInitListener
import mainscreen.CoverArtAdapter
import mainscreen.DebugFlags
import mainscreen.DrawerToggle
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
import media.MediaIndex
import analytics.Analytics
import music.LocalMusicCounter
import network.ConnectionRunnable
import o7.ConfigLoader
import o7.OverlayCloser
import o7.RefreshTask
import o7.ServiceTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import p2.ResumeTask
import androidx.core.app.NotificationCompat
import p7.SetPageTask
import pages.MainPages
import pages.PagesAdapter
import playback.PlayerState
import playback.ServiceState
import playlist.PlaylistsFragment
import rating.RateDialogFragment
import receivers.Receivers
import repository.SearchRepository
import rg.Block
import s2.PowerSaver
import s6.BannerAds
import s6.BottomSheetUtils
import screens.DownloadScreen
import search.SearchFragment
import search.SearchState
import sheets.BottomSheetUtils as SheetsBottomSheetUtils
import suggestions.SuggestionStore
import t7.PurchaseManager
import tasks.LoadPlaylistJob
import tasks.PlaylistPagerAdapter
import tasks.DismissListener
import tasks.WatchOnYoutubeCallback
import text.StringUtils
import text.enableMarquee
import tools.Helpers
import tools.MenuUtils
import tools.TesterCheck
import util.AppConfig
import util.BuildChecks
import util.Checks
import util.ContextHolder
import util.Startup
import util.UiUtils
import utils.Genres
import utils.NetworkUtils
import utils.TextTools
import velnevia.TracksPageFragment
import w6.AdBanner
import youtubeplaylist.YoutubeImportConsentDialog
import z7.AdOverlay

class MainActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    var lastAdShownTime: Long = 0
    var pendingResume = false
    var pendingPlay = false
    var currentPage = 0
    var lyricsActivity: LyricsActivity? = null
    var bottomSheet: View? = null
    var restoringState = false
    var miniPlayer: RelativeLayout? = null
    var miniPlayerArt: ImageView? = null
    var fullPlayer: RelativeLayout? = null
    var videoContainer: FrameLayout? = null
    var playerControls: ViewGroup? = null
    var playerHeader: ViewGroup? = null
    var playerFooter: ViewGroup? = null
    var playerRoot: RelativeLayout? = null
    var bottomSheetPager: ViewPager2? = null
    var playerShadow: View? = null
    var playButton: ImageButton? = null
    var playProgress: ProgressBar? = null
    var actionsRow: LinearLayout? = null
    var nextButton: ImageButton? = null
    var secondaryRow: LinearLayout? = null
    var titleText: TextView? = null
    var likeButton: ImageView? = null
    var artImage: ImageView? = null
    var shareButton: ImageView? = null
    var backgroundImage: ImageView? = null
    var repeatButton: ImageView? = null
    var artistText: TextView? = null
    var shuffleButton: ImageView? = null
    var adFreeButton: TextView? = null
    var loadingProgress: ProgressBar? = null
    var durationText: TextView? = null
    var queueButton: ImageView? = null
    var trackTitle: TextView? = null
    var prevButton: ImageButton? = null
    var trackArtist: TextView? = null
    var statusText: TextView? = null
    var queueIcon: ImageView? = null
    var fab: FloatingActionButton? = null
    var menuButton: ImageView? = null
    var bufferingProgress: ProgressBar? = null
    var gradientBorder: GradientBorderLinearLayout? = null
    var fullPlayButton: ImageButton? = null

    var favoriteButton: ImageView? = null
    var fullArtImage: ImageView? = null
    var mediaIndex: MediaIndex? = null
    var downloadButton: ImageView? = null
    var seekBar: SeekBar? = null
    var mediaObserver: DebouncedChangeObserver? = null
    /** The thread [mediaObserver] runs on; it ends with this activity. */
    var mediaThread: HandlerThread? = null
    var currentTimeText: TextView? = null
    var equalizerButton: ImageView? = null
    var totalTimeText: TextView? = null
    var isPaused = false
    var dimView: View? = null
    var sleepTimerView: View? = null
    var overlayParams: WindowManager.LayoutParams? = null
    var sleepTimerIcon: ImageView? = null
    var adContainer: FrameLayout? = null
    var headerLayout: RelativeLayout? = null
    var castIcon: ImageView? = null
    var adCounter = 0
    var sleepTimerText: TextView? = null
    var wasResumed = false
    var castText: TextView? = null
    var appBarLayout: AppBarLayout? = null

    /**
     * Volatile because it can be written and read on different threads; the annotation makes a
     * write on one thread visible to the others.
     */
    @Volatile
    var isPlayerReady = false
    var searchMenuItem: MenuItem? = null
    var toolbar: Toolbar? = null
    var menu: Menu? = null
    var accountName: String? = null
    var isFullScreen = false
    var queueTitle: TextView? = null
    var lyricsFragmentRef: WeakReference<*>? = null
    @set:JvmName("setIsStarted")
    var isStarted = false
    var queueSubtitle: TextView? = null
    var adLoader: AdLoader? = null
    @set:JvmName("setVisibleFlag")
    var isVisible = false
    var searchFragmentRef: WeakReference<SearchFragment>? = null
    var drawerLayout: DrawerLayout? = null
    var drawerToggle: DrawerToggle? = null
    var drawerOpen = false
    var isRecreating = false
    var isInPip = false
    var bottomSheetOffset = 0f
    var pendingStart = false
    var openedFromNotification = false
    var adsInitialized = false

    @Volatile
    var isBinding = false
    var marginSmall = 11
    var marginMedium = 16
    var miniPlayerHeight = 50
    var playerHeaderHeight = 66
    val showAds = true
    var lastSlideOffset = -1.0f
    var firstStart = true

    @Volatile
    var currentQuery: String = ""
    val autoPlay = true
    /**
     * Fixed once in init below and read through startTime in onResume, where it is the span in
     * milliseconds counted from lastUpdateTime before the engine work runs again.
     */
    val adInterval: Long

    init {
        // Shorter interval between ads in some regions
        var interval = 480000L
        // A fixed interval leaves 480000 ms (8 minutes). Otherwise the default locale's country
        // code picks it: IN gives 180000 ms (3 minutes), ID gives 300000 ms (5 minutes), and any
        // other code keeps 480000 ms.
        if (!CoreAppSettings.fixedAdInterval) {
            val country = Locale.getDefault().country
            if (country == "IN") {
                interval = 180000L
            } else {
                if (country == "ID") {
                    interval = 300000L
                }
            }
        }
        adInterval = interval
    }

    /**
     * Gets three MainActivityCallback variants, numbered 0 to 2. onCreate also stores this engine
     * in actionController, which is the name the remote config's "aci" line reaches it by, and
     * startPlayerService and onResume start or resume it.
     */
    val playerEngine = AdEngine(
        MainActivityCallback(this, 0),
        MainActivityCallback(this, 1),
        MainActivityCallback(this, 2)
    )
    var pendingNavItemId = -1
    val playbackCallback = PlaybackCallback(this)
    var shouldRefresh = true

    companion object {
        @JvmField
        var isForeground = false

        /**
         * Set true in onCreate and false in onDestroy, so it tells other code whether a main
         * activity instance currently exists.
         */
        @JvmField
        var isSessionActive: Boolean = false

        /**
         * Returns the host page of the tab shown in MainPages.viewPager (index 0 when the pager is
         * missing) together with its count of stacked child fragments; with no adapter yet the
         * pair is (null, 0). onBackPressed reads the count to choose between popping one level and
         * leaving the root.
         */
        @JvmStatic
        fun currentTabPage(): Pair<HostFragment?, Int> {
            val adapter = MainPages.adapter
            val fragment: Fragment? = if (adapter != null) {
                val index = MainPages.viewPager?.currentItem ?: 0
                adapter.fragments[index] as Fragment
            } else {
                null
            }
            val page = fragment as HostFragment?
            val count = page?.fragmentCount ?: 0
            return Pair(page, count)
        }

        /**
         * Maps Options.localPageIndex to the Offline tab's page. 0 and 1 both give a tracks page,
         * with the constructor flag true for 0 and false for 1. 2 gives the folders page, and any
         * other value gives a groups page that keeps the index, for example the 3 or 4 that
         * onOptionsItemSelected stores for artists and albums.
         */
        @JvmStatic
        fun createLocalPage(): LocalPageFragment {
            val page: LocalPageFragment
            when (Options.localPageIndex) {
                0 -> page = TracksPageFragment(true)
                1 -> page = TracksPageFragment(false)
                2 -> page = FoldersPageFragment()
                else -> {
                    val localPageIndex = Options.localPageIndex
                    page = GroupsPageFragment()
                    page.pageIndex = localPageIndex
                }
            }
            return page
        }

        /**
         * Finds the page by the title resource of the shown tab rather than by its pager index, so
         * the lookup holds whatever order MainTabs gives the tabs.
         */
        @JvmStatic
        fun currentTabFragment(): HostFragment? {
            val title = MainPages.currentTitle()
            var page: HostFragment? = null
            // Any title not listed here falls back to the best-hits page. The offline tab comes
            // from MainPages.offlinePage rather than the adapter.
            if (title == R.string.download) {
                page = MainPages.adapter?.pageFor(R.string.download)
            } else if (title == R.string.playlists) {
                page = MainPages.adapter?.pageFor(R.string.playlists)
            } else if (title == R.string.radio) {
                page = MainPages.adapter?.pageFor(R.string.radio)
            } else if (title == R.string.offline_c_application) {
                page = MainPages.offlinePage()
            } else {
                page = MainPages.adapter?.pageFor(R.string.best_c_music_hits)
            }
            return page
        }

        /**
         * Puts a new PlaylistsFragment on the Playlists host page and then selects that tab. With
         * no adapter the fragment step is skipped, but the tab is still selected.
         */
        @JvmStatic
        fun openPlaylists() {
            val page = MainPages.adapter?.pageFor(R.string.playlists)
            page?.showFragment(PlaylistsFragment(), false)
            MainPages.selectTab(R.string.playlists)
        }

        /**
         * A JSONException from put is reported without rethrowing. The extra pair is added only
         * when extraKey is not empty.
         */
        @JvmStatic
        fun buildEventJson(key: String, value: String, extraKey: String, extraValue: String) {
            val json = JSONObject()
            try {
                json.put(key, value)
                if (extraKey != "") {
                    json.put(extraKey, extraValue)
                }
            } catch (e: JSONException) {
                ErrorReporter.reportError(e, false)
            }
        }

        /**
         * Plays the controller's current track again as a one-item playlist through playTrack.
         */
        @JvmStatic
        fun playCurrent(activity: MainActivity) {
            activity.playTrack(PlaybackController.currentTrack())
        }

        /**
         * Fills only a host page that has no child fragments yet. The factory is not invoked
         * otherwise, so no root is built for a page already showing something. Its result must be
         * a Fragment, or the cast throws.
         */
        @JvmStatic
        fun showRootIfEmpty(page: HostFragment?, factory: () -> Any?) {
            if (page != null && page.fragmentCount == 0) {
                page.showFragment(factory.invoke() as Fragment, false)
            }
        }

        /**
         * Genre strings come in two forms, and nothing is logged for a blank value or a finishing
         * activity. A two-letter value is a code: "f1" goes to onFavoritesGenre, and any other
         * code becomes a name through Genres.fromCode (the code itself when that gives an empty
         * string), is normalized by MediaIndex and logged as genre_<key>. A longer value is logged
         * only when it matches a genre string resource. On an English locale the raw value is
         * logged; elsewhere the matched resource is read back through LocaleHelper.baseResources.
         */
        @JvmStatic
        fun logGenre(activity: MainActivity, genre: String, track: Track) {
            if (!genre.isBlank() && !activity.isDestroyed && !activity.isFinishing) {
                if (genre.length == 2) {
                    // Two-letter values are genre codes
                    if (genre == "f1") {
                        activity.onFavoritesGenre(track)
                    } else {
                        val name = Genres.fromCode(genre)
                        val key = MediaIndex.normalizeGenre(if (name.length != 0) name else genre)
                        if (!key.isBlank()) {
                            BaseApplication.logEvent(track, "genre_$key")
                        }
                    }
                } else {
                    if (Locale.getDefault().language == "en") {
                        if (GenreStrings.resourceId(activity, genre) != -1) {
                            BaseApplication.logEvent(track, "genre_$genre")
                        }
                    } else {
                        var resId = GenreStrings.resourceId(activity, genre)
                        if (resId == -1) {
                            resId = LocaleHelper.findStringId(activity, genre)
                        }
                        if (resId != -1) {
                            val resources = LocaleHelper.baseResources(activity)
                            val name = resources?.getString(resId) ?: ""
                            BaseApplication.logEvent(track, "genre_$name")
                        }
                    }
                }
            }
        }

        /**
         * Counts local music on Dispatchers.IO first. With none, a long toast says so and no
         * picker opens. Otherwise a TimePickerDialog starts at the current hour and minute, themed
         * by Options.light, in 24-hour form when the device uses it. TimeSetListener receives the
         * chosen time, and DialogColorListener is attached as the show listener.
         */
        @JvmStatic
        suspend fun showAlarmTimePicker(activity: MainActivity) {
            val count: Number = withContext(Dispatchers.IO, LocalMusicCounter(activity))
            if (count.toLong() > 0L) {
                val now = Calendar.getInstance()
                val hour = now.get(Calendar.HOUR_OF_DAY)
                val minute = now.get(Calendar.MINUTE)
                val dialog = TimePickerDialog(
                    activity,
                    if (Options.light) AlertDialog.THEME_DEVICE_DEFAULT_LIGHT else AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                    TimeSetListener(activity, null),
                    hour,
                    minute,
                    DateFormat.is24HourFormat(activity)
                )
                dialog.setOnShowListener(DialogColorListener(dialog))
                dialog.show()
            } else {
                ToastUtils.show(activity, R.string.no_local_music, Toast.LENGTH_LONG)
            }
        }

        /**
         * Toggles the overlay player first, then starts SubmitActivity in a new task.
         */
        @JvmStatic
        fun openSubmit(activity: MainActivity) {
            activity.toggleOverlay()
            val intent = Intent(activity, SubmitActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if ("".length > 0) {
                intent.putExtra("path", "")
            }
            activity.startActivity(intent)
        }

        /**
         * Each row holds a name at index 0 and a query at index 1. Queries are read from the first
         * nine rows (all of a shorter list) in their incoming order.
         */
        @JvmStatic
        fun shuffleSuggestions(list: ArrayList<Array<String>>) {
            val size = list.size
            if (size > 0) {
                var queries = arrayOf<String>()
                for (i in 0 until minOf(9, size)) {
                    queries += list[i][1]
                }
                val random = Random()
                // This is a Fisher–Yates shuffle of the queries. For each prefix length from the
                // array size down to 2, the last slot of the prefix swaps with a random slot below
                // that length. count always works out to 1, because from is length-1 and to is
                // below length, so each pass swaps one pair. With 3 queries, for example, pass 3
                // swaps slot 2 with one of 0..2, and pass 2 swaps slot 1 with 0 or 1.
                for (length in queries.size downTo 2) {
                    var from = length - 1
                    var to = random.nextInt(length)
                    if (queries.size != 0 && from < queries.size && to < queries.size) {
                        if (from < 0) {
                            from = 0
                        }
                        if (to < 0) {
                            to = 0
                        }
                        val count = Math.min(Math.min(1, queries.size - from), queries.size - to)
                        var swapped = 0
                        while (swapped < count) {
                            val tmp = queries[from]
                            queries[from] = queries[to]
                            queries[to] = tmp
                            swapped++
                            from++
                            to++
                        }
                    }
                }
                // The rows are shuffled on their own, after the queries were copied out, so the
                // names taken below follow a different order from the one SuggestionStore.queries
                // ends up with.
                Collections.shuffle(list)
                var names = arrayOf<String>()
                for (i in 0 until size) {
                    names += list[i][0]
                }
                // ArrayUtils.slice(start, end, names) cuts the names into rows of six: indices 0
                // to 5 go to the first home row and 6 to 11 to the second. An empty slice leaves
                // that HomeFragment row as it was.
                val firstRow = ArrayUtils.slice(0, 6, names)
                if (firstRow.isNotEmpty()) {
                    HomeFragment.firstRowItems = firstRow
                }
                val secondRow = ArrayUtils.slice(6, 12, names)
                if (secondRow.isNotEmpty()) {
                    HomeFragment.secondRowItems = secondRow
                }
                if (ArrayUtils.slice(12, 18, names).isNotEmpty()) {
                    HomeFragment.thirdRowItems
                }
                // The queries are normalized through TextTools.normalize only after shuffling, and
                // then published to SuggestionStore in one assignment.
                for (i in queries.indices) {
                    queries[i] = TextTools.normalize(queries[i], true)
                }
                SuggestionStore.queries = queries
            }
        }

        /**
         * Locks the activity and PlayerService's isOrientationLocked to portrait. Both are undone
         * in the next onResume through isUsing. exitFullscreen and exitPip call it.
         */
        @JvmStatic
        fun requestPortrait(activity: MainActivity) {
            Analytics.log("requestPortrait: \n            initiatedByUser = " + true + "\n            ")
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // Held until the next resume, which gives the orientation back to the sensor.
            activity.isUsing = true
            PlayerService.instance?.isOrientationLocked = true
        }

        /** Leaves the landscape fullscreen player; back in portrait, onConfigurationChanged shows the system bars again. */
        @JvmStatic
        fun exitFullscreen(activity: MainActivity) {
            // Cleared before the turn to portrait, so that onConfigurationChanged does not take
            // its landscape-with-fullscreen branch, which would move the video back into
            // fullscreenHolder.
            activity.fullscreenRequested = false
            // The video goes back to the sheet's cover box now: with a floating player (pip) the orientation lock
            // of requestPortrait keeps onConfigurationChanged from moving it on the turn to portrait.
            if (activity.pipContainer?.parent === activity.fullscreenHolder) activity.attachFloatingPlayer(activity.fragmentContainer)
            requestPortrait(activity)
        }

        /** The page of the tab shown. */
        val currentFragment: HostFragment? get() = currentTabFragment()

        /** Shows the current track and its play state on [activity]. */
        @JvmStatic
        fun applyCurrentTrack(activity: MainActivity) {
            activity.displayTrack(PlaybackController.currentTrack())
            activity.updatePlayState(PlaybackController.isPlaying)
        }

        @JvmStatic
        fun addGenreTag(activity: MainActivity, genre: String, track: Track) = logGenre(activity, genre, track)

        @JvmStatic
        fun openSubmitActivity(activity: MainActivity) = openSubmit(activity)
    }

    @Synchronized
    fun loadLibraryAsync() {
        lifecycleScope.launch(Dispatchers.IO, block = LibraryLoadTask(this))
    }

    /**
     * Shows the back arrow. The toolbar is titled with the search query while a search is open,
     * and with title otherwise. Then title is appended to the current tab's tag as a
     * comma-separated trail, which updateTabTitle reads to restore the previous title: after
     * titles "A" and "B" the tag is "A,B", and going back to depth 2 shows "A".
     */
    fun setToolbarTitle(title: String) {
        setBackArrowVisible(true)
        val fragment = currentFragment
        if (fragment is SearchFragment && !fragment.searchBar.isIconified || SearchState.active) {
            toolbar?.title = SearchState.query
        } else {
            toolbar?.title = title
        }
        val tab = MainPages.tabLayout?.getTabAt(MainPages.viewPager?.currentItem ?: 0)
        val tag = tab?.tag
        if (tab != null) {
            tab.tag = if (tag is String && tag.length > 0) "$tag,$title" else title
        }
    }

    /**
     * Keeps only a weak reference, so the activity does not keep the fragment alive after its page
     * drops it.
     */
    fun createSearchFragment(): SearchFragment {
        val fragment = SearchFragment()
        searchFragmentRef = WeakReference(fragment)
        return fragment
    }

    /**
     * Clears pendingStart only when online, without a purchase, and with the engine both ready and
     * idle. In every other case the flag keeps its value.
     */
    @Synchronized
    fun updateAdState() {
        if (NetworkUtils.hasConnection()) {
            if (!BillingPurchaseManager.isPurchased()) {
                if (playerEngine.isReady() && playerEngine.isIdle()) {
                    pendingStart = false
                }
            }
        }
    }

    fun openMediaEditor(track: Track) {
        // Writing system settings needs explicit user permission from Marshmallow on. Without it,
        // the edit is kept in pendingAction, which onResume runs once the user is back.
        if (SdkVersions.isAtLeastMarshmallow() && !Settings.System.canWrite(this)) {
            pendingAction = EditTrackAction(this, track, 0)
            ToastUtils.showConfirmDialog(
                this,
                R.string.permission_prompt_write_system_settings,
                PermissionCallback(this, 2),
                null,
                R.string.ok,
                R.string.cancel,
                true
            )
        } else {
            // The editor receives only the file path, wrapped in a MediaInfo under the
            // "MediaClassObject" extra, and is started for result code 222.
            val media = MediaInfo()
            media.path = track.filePath()
            val intent = Intent(this, MediaEditActivity::class.java)
            intent.putExtra("MediaClassObject", media)
            startActivityForResult(intent, 222)
        }
    }

    /**
     * Switches the toolbar's navigation button between two NavigationClickListener variants:
     * variant 1 goes with the up arrow, and variant 2 goes with the drawer icon after
     * drawerToggle.syncState().
     */
    fun setBackArrowVisible(visible: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
        supportActionBar?.setHomeButtonEnabled(visible)
        if (visible) {
            toolbar?.setNavigationOnClickListener(NavigationClickListener(this, 1))
        } else {
            drawerToggle?.syncState()
            toolbar?.setNavigationOnClickListener(NavigationClickListener(this, 2))
        }
    }

    /**
     * Does nothing in pip mode. Otherwise it hides the controller's overlay, but only while
     * overlayShown reports it on screen.
     */
    fun hideOverlay() {
        if (!Options.pip) {
            if (PlaybackController.overlayShown) {
                PlaybackController.showOverlay(false)
            }
        }
    }

    /**
     * Opens the Google account chooser limited to "com.google" accounts. The result arrives in
     * onActivityResult under 25006, which stores the name, refreshes the account UI and continues
     * the YouTube import. A device without the chooser only produces an error report.
     */
    fun pickAccount(alwaysPrompt: Boolean) {
        try {
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, arrayOf("com.google"), alwaysPrompt, null, null, null, null), 25006)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.reportError(e, false)
        }
    }

    /**
     * Outside pip mode, flips the overlay: hideOverlay when PlaybackController.overlayActive is
     * set, otherwise showOverlay(true).
     */
    fun toggleOverlay() {
        if (!Options.pip) {
            if (PlaybackController.overlayActive) {
                hideOverlay()
            } else {
                PlaybackController.showOverlay(true)
            }
        }
    }

    /**
     * Builds a new MediaIndex and refreshes it on Dispatchers.IO, in a scope of its own that is
     * not tied to the lifecycle. It then starts a "PlaybackHandler" HandlerThread whose looper
     * delivers change callbacks to a DebouncedChangeObserver. That observer is registered for
     * external audio and video in MediaStore, with descendant URIs included (the true flag).
     * onDestroy unregisters the observer and quits the thread.
     */
    @Synchronized
    fun registerMediaObserver() {
        val index = MediaIndex()
        mediaIndex = index
        CoroutineScope(Dispatchers.IO).launch(block = RefreshIndexLambda(this, index))
        val thread = HandlerThread("PlaybackHandler")
        thread.start()
        mediaThread = thread
        val looper = thread.looper
        val playbackHandler = Handler(looper)
        val current = mediaIndex
        if (current != null) {
            mediaObserver = DebouncedChangeObserver(applicationContext, current, playbackHandler)
        }
        val observer = mediaObserver
        if (observer != null) {
            contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer)
            contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
        }
    }

    /**
     * Records radio state in BaseApplication before any UI change: radioStarted, and a radioQuery
     * made from the track title, first normalized and then encoded by TextTools.
     */
    fun startRadio(track: Track) {
        BaseApplication.radioStarted = true
        BaseApplication.radioQuery = TextTools.encodeQuery(TextTools.normalize(track.title, true))
        closeSearch()
        expandPlayer()
        // Posting defers StartRadioRunnable until the main thread has finished the current work, after
        // closeSearch and expandPlayer.
        handler.post(StartRadioRunnable(track, 0))
    }

    /**
     * When offline, only the no-connection notice shows. When online, the Playlists tab is
     * selected and then one of three steps runs: the consent dialog while
     * Options.youTubeImportConsentPresented is unset, the import when accountName is known, or
     * else the account chooser, whose 25006 result comes back here through checkYouTubeImport.
     */
    fun importYoutubePlaylists() {
        if (!NetworkUtils.isOnline(this, false)) {
            NetworkUtils.showNoConnection(this)
            return
        }
        MainPages.selectTab(R.string.playlists)
        val youTubeImportConsentPresented = Options.youTubeImportConsentPresented
        if (!youTubeImportConsentPresented) {
            if (!youTubeImportConsentPresented) {
                Analytics.showDialog(YoutubeImportConsentDialog(), BaseApplication.fragmentHost, "")
            }
        } else {
            val account = accountName
            if (account != null && !account.isBlank()) {
                loadYoutubePlaylists()
            } else {
                pickAccount(false)
            }
        }
    }

    var lastTimestamp: Long = 0
    var mainView: View? = null
    var miniPlayerLayout: RelativeLayout? = null
    var artworkView: ImageView? = null
    var leftPanel: ViewGroup? = null
    var overlayContainer: ViewGroup? = null
    var controlsLayout: RelativeLayout? = null
    var viewPager: ViewPager2? = null
    var sheetStateListener: BottomSheetBehavior.BottomSheetCallback? = null
    var shadowView: View? = null
    var actionButton: ImageButton? = null
    var queuePanel: LinearLayout? = null
    var lyricsPanel: LinearLayout? = null
    var shuffleIcon: ImageView? = null
    var youtubeBranding: ImageView? = null
    var positionText: TextView? = null
    var downloadProgress: ProgressBar? = null
    var findSimilarButton: TextView? = null
    var pocketScreenIcon: ImageView? = null
    var gradientBorderLayout: GradientBorderLinearLayout? = null
    var repeatModeIcon: ImageView? = null
    var fullscreenExpandIcon: ImageView? = null
    var coverView2: ImageView? = null
    var moreIcon: ImageView? = null
    var started: Boolean = false
    var emptyView: View? = null
    var closeQueueButton: ImageView? = null
    var equalizerIcon: ImageView? = null
    var selectedMenuItem: MenuItem? = null
    var flag: Boolean = false
    var lyricsFragment: LyricsFragment? = null
    @Volatile var appInForeground = false

    /**
     * getPanelBounds uses these as pixel values. onCreate converts pagePadding from 16 dp, while
     * overlayTopMargin and overlayWidth keep these raw numbers.
     */
    var overlayTopMargin = 11
    var pagePadding = 16
    var overlayWidth = 66
    val isPipSupported: Boolean = false
    var accentColor: Int = 0

    /**
     * Acts only on API 23+ with a context. It shows msgRes with OK and Cancel: OK opens the system
     * overlay-permission screen for this package, and both cancel and dismiss hand action to their
     * listeners. A context that resolves to a destroyed or finishing activity gets no dialog,
     * while a wrapper whose base is not an activity still gets one.
     */
    fun showConfirmDialog(context: Context?, @StringRes msgRes: Int, action: Block?) {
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

            val listener = DialogInterface.OnClickListener { _, _ -> startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))) }
            val cancelListener = DialogCancelListener(action, 0)
            val dismissListener = DialogDismissListener(action, 0)
            if (context != null) {
                val dialog = AlertDialog.Builder(context, ToastUtils.dialogTheme)
                dialog.setMessage(msgRes)
                dialog.setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, cancelListener)
                    .setCancelable(true).setOnDismissListener(dismissListener).show()
            }
        }
    }

    /**
     * With pip on and a pipContainer: if the activity is already in system picture-in-picture, the
     * track is redrawn now and MainActivityTask variant 10 runs 500 ms later; otherwise the
     * floating player is shown in the sheet. With pip off, the overlay is hidden and ServiceTask
     * 19 is posted to PlayerService's handler.
     */
    fun handlePipToggle() {
        if (Options.pip) {
            if (pipContainer != null) {
                if (BottomSheetUtils.supportsPip() && isInPictureInPictureMode) {
                    applyCurrentTrack(this)
                    mainHandler.postDelayed(MainActivityTask(this, 10), 500)
                } else {
                    showFloatingPlayer()
                }
            }
        } else {
            stopPictureInPicture()
            PlayerService.instance?.let { PlayerService.handler.post(ServiceTask(it, 19)) }
        }
    }

    /**
     * Caps the sheet's height at the coordinator's current height before expanding it, so the
     * expanded sheet cannot grow past the area the coordinator fills.
     */
    fun expandBottomSheet() {
        bottomSheetBehavior?.let {
            val coordinator: View = findViewById(R.id.ma_coordinator)
            it.maxHeight = coordinator.height
            it.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Skipped once PlayerLock.isShown is set, and it needs the screen off with PlayerService
     * playing. A failed isInteractive read is reported and treated as screen off. It then marks
     * the lock, posts a max-priority notification with id 2 on the "power_saver_explainer"
     * channel, and calls handleScreenOff on the service. onPause and onStop reach it through
     * showPowerSaverNotification.
     */
    fun handleMediaPlaybackWithScreenOnPower() {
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
                val builder = NotificationCompat.Builder(this, "power_saver_explainer")
                builder.setSmallIcon(R.drawable.exo_notification_small_icon)
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                builder.setAutoCancel(true)
                builder.setSmallIcon(R.drawable.play_circle_24)
                builder.setColor(-174560)
                builder.setContentTitle(powerText)
                builder.setVibrate(ToastUtils.vibratePattern)
                builder.setPriority(NotificationCompat.PRIORITY_MAX)
                // On API 26+ a notification needs a registered channel to be shown, so
                // ChannelFactory prepares and creates one here before notify.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ChannelFactory.prepare()
                    val channel = ChannelFactory.create()
                    notificationManager?.createNotificationChannel(channel)
                }
                builder.setPriority(NotificationCompat.PRIORITY_MAX)

                val notification = builder.build()
                // DEFAULT_VIBRATE and DEFAULT_LIGHTS are OR-ed into the defaults the builder
                // produced, so those defaults are kept.
                notification.defaults =
                    notification.defaults or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS
                notificationManager?.notify(2, notification)
            }
            PlayerService.instance?.handleScreenOff()
        }
    }

    /**
     * Forwards only DOWN, MOVE, UP and CANCEL to the cover pager's first child; other actions,
     * such as extra pointers, are dropped. Nothing is forwarded while the pager has no child.
     */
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

    /**
     * Flips Options.queue. Turning it on also clears Options.lyrics and passes empty text to
     * showLyrics. Afterwards the layout is redrawn and RefreshQueueTask runs on IO.
     */
    fun toggleQueue() {
        Options.queue = !Options.queue
        if (Options.queue) {
            // Queue and lyrics are not shown together
            Options.lyrics = false
            showLyrics("")
        }
        refreshLayoutState()
        startBackgroundSync()
    }

    /** Lists the queue in the queue panel; a tap on a row plays that track. */
    fun showQueue() {
        val list = findViewById<android.widget.ListView>(R.id.pv_queue_list) ?: return
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, PlaybackController.currentPlaylist.tracks.map { it.buildDisplayName() })
        // The adapter maps currentPlaylist.tracks in order, so the tapped row's position is that
        // track's index in the playlist the tap plays.
        list.setOnItemClickListener { _, _, position, _ -> PlaybackController.playPlaylist(PlaybackController.currentPlaylist, 1, position, 0L) }
    }

    /**
     * An empty playlist is ignored. Any other opens through OpenPlaylistTask on the main
     * dispatcher within lifecycleScope.
     */
    fun openPlaylist(playlist: Playlist) {
        if (!playlist.items.isEmpty()) {
            lifecycleScope.launch(Dispatchers.Main, block = OpenPlaylistTask(this, playlist))
        }
    }

    /**
     * In pip mode with the sheet collapsed, the floating player is placed first. Then
     * updatePlayerLayout runs with the collapsed state as its argument.
     */
    fun refreshLayoutState() {
        if (Options.pip && isBottomSheetCollapsed()) {
            showFloatingPlayer()
        }
        updatePlayerLayout(isBottomSheetCollapsed())
    }

    // Topmost child fragment of the current host fragment
    val currentFragment: Fragment?
        get() {
            // A missing or not-added host page gives null. An exception while reading the child
            // fragments is reported and also gives null.
            val hostFragment = currentTabFragment()
            if (hostFragment != null && hostFragment.isAdded) {
                try {
                    val fragments = hostFragment.childFragmentManager.fragments
                    if (!fragments.isEmpty()) {
                        return fragments[fragments.lastIndex]
                    }
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, false)
                }
            }
            return null
        }

    /**
     * The YouTube branding shows only for a video track, and the next button only when the current
     * track has a next one. Both hide in queue mode or when visible is false.
     */
    fun updateQueueButtons(visible: Boolean) {
        DensityUtils.setVisible(youtubeBranding, visible && PlaybackController.hasVideo() && !Options.queue)
        DensityUtils.setVisible(
            nextButton,
            visible && PlaybackController.currentTrack().hasNext() && !Options.queue
        )
    }

    /**
     * Gives the title of the track that the cover pager's adapter holds at
     * Options.playlistPosition, or an empty string while the pager has no adapter.
     */
    val currentPlaylistName: String
        get() {
            val track =
                if (viewPager?.adapter != null) (viewPager?.adapter as PlaylistPagerAdapter?)?.getTrack(Options.playlistPosition) else null
            return track?.title ?: ""
        }

    /**
     * Native playback has three states: the done icon when the track is downloaded or local, the
     * spinner alone while downloadState is 3, and the download icon otherwise. INVISIBLE rather
     * than GONE keeps each view's space, so the button and spinner swap in place. With no track or
     * non-native playback, both views are hidden through DensityUtils.
     */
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

            DensityUtils.setVisible(downloadButton, false)
            DensityUtils.setVisible(downloadProgress, false)

        }
    }

    /**
     * Builds the search hint from the active list page. While its adapter is searching, the hint
     * is a fixed label chosen by search type (100 YouTube, 120 radio, 190 my songs and so on,
     * "unknown" otherwise); when not searching, it is the string AdOverlay.searchHintRes names. A
     * pageType from 1 to 20 appends PlaylistUtils.tabKeys at that index, so type 100 on page 3
     * gives "Search YouTube " plus tabKeys[3]. With no active page the hint is empty.
     */
    val searchHint: String
        get() {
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
                    if (pageType < 21) pageTitle = titles[pageType]
                }
                if (!pageTitle.isBlank()) "$actionHint $pageTitle" else actionHint
            } else ""
        }

    /**
     * Acts only when fresh is true. displayTrack passes the sheet's collapsed state here, and
     * updatePlayerLayout passes its own flag.
     */
    fun updateLyrics(fresh: Boolean) {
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
                    // The lyrics are padded with a run of newlines before and after, so
                    // lyricsLines also begins and ends with blank lines. lyricsText is assigned
                    // only when the padded text differs from its current value.
                    val rawLines = "\n\n\n\n\n\n\n\n\n\n\n$rawLyrics\n\n\n\n\n\n\n\n\n\n"
                    lf.lyricsLines.value = rawLines.lines()
                    if (lf.lyricsText.value != rawLines) lf.lyricsText.value = rawLines
                }
                return
            }

            // On the remaining path the panel's visibility follows Options.lyrics, and showLyrics
            // creates the fragment when lyrics are on.
            lyricsPanel?.let { DensityUtils.setVisibleOrGone(it, Options.lyrics) }
            updateLyricsIcon(PlaybackController.currentTrack().lyrics)

            if (Options.lyrics) {
                showLyrics(PlaybackController.currentTrack().lyrics)
            }
        }
    }

    /**
     * Decides which of the sheet's panels show. Without video or web playback the left panel
     * hides. With them, it shows for queue or lyrics; in pip mode a collapsed sheet then moves the
     * floating player into it, while outside pip the player is moved to getPanelBounds(false). The
     * content container shows only while neither queue nor lyrics is on, and the icon row only
     * when queue is off and hasMedia is true.
     */
    fun updateLayoutVisibility(hasMedia: Boolean) {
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

        val showIcons = !Options.queue && hasMedia
        DensityUtils.setVisible(coverView2, showIcons)
        DensityUtils.setVisible(
            fullscreenExpandIcon,
            showIcons && (PlaybackController.hasVideo() || PlaybackController.isWebPlayback())
        )
        DensityUtils.setVisible(
            moreIcon,
            showIcons && PlaybackController.isNativePlayback() && !PlaybackController.isWebPlayback()
        )
        DensityUtils.setVisible(closeQueueButton, showIcons)
        DensityUtils.setVisibleOrGone(queuePanel, Options.queue)
        if (Options.queue) showQueue()

        // Mini player height: 16dp handle in queue mode, 54dp otherwise
        miniPlayerLayout?.layoutParams?.height =
            DensityUtils.dpToPx(this@MainActivity, if (Options.queue && hasMedia) 16 else 54)

        // Queue Button Accent Color
        DensityUtils.tintBackground(
            if (Options.queue) accentColor else Color.TRANSPARENT,
            pocketScreenIcon?.background
        )
    }

    /**
     * 54 dp for the mini player, plus AdBanner.heightDp for users who are not premium, converted
     * to pixels. With a 50 dp banner, for example, a free user gets 104 dp and a premium user 54
     * dp.
     */
    fun getBottomSheetPeekHeight(): Int {
        return DensityUtils.dpToPx(this, if (!PurchaseManager.isPremium()) 54 + AdBanner.heightDp else 54)
    }

    /**
     * Options.repeat 0 draws the icon dimmed (level 96 for alpha and all three channels) with no
     * accent behind it. 1 shows the plain repeat icon and any other value the repeat-one icon,
     * both at level 255 with accentColor behind them.
     */
    fun updateRepeatButton() {
        repeatModeIcon?.setImageResource(
            if (Options.repeat != 0 && Options.repeat != 1) R.drawable.ic_repeat_one_24 else R.drawable.ic_repeat_24
        )
        val level = if (Options.repeat == 0) 96 else 255
        repeatModeIcon?.setColorFilter(Color.argb(level, level, level, level))
        DensityUtils.tintBackground(
            if (Options.repeat == 0) Color.TRANSPARENT else accentColor,
            repeatModeIcon?.background
        )
    }

    /**
     * The drawer header shows the account. With a non-blank accountName it offers switching
     * accounts and shows the name, and the switch-account menu item becomes visible. Without one
     * it invites the playlist import and hides that item. LoadAccountTask then runs on the main
     * dispatcher.
     */
    fun updateAccountUi() {
        equalizerIcon?.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.white))
        equalizerIcon?.alpha = 0.25f
        equalizerIcon?.setImageResource(R.drawable.ic_account_circle_48)

        val name = accountName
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
        lifecycleScope.launch(Dispatchers.Main, block = LoadAccountTask(this@MainActivity))
    }

    /**
     * On: full level 255 and the accent background. Off: level 96 and a transparent background.
     */
    fun updateShuffleButton() {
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

        // Past a slide offset of 0.4 the sheet counts as open, and the bounds start from the cover
        // pager's screen position; otherwise they start from the mini player's. The result is [x,
        // y, width]; a height is not part of it.
        val refView = if (slideOffset > 0.4) viewPager else miniPlayerLayout
        refView?.getLocationOnScreen(loc)
        bounds[0] = loc[0]
        bounds[1] = loc[1]

        // Without a pager, only the reference view's screen position comes back, with width 0.
        val pager = viewPager ?: return bounds
        val sheetHeight = pager.height

        if (slideOffset > 0.4) {
            if (!Options.queue && !Options.lyrics) {
                // 16:9 player centered in the pager
                bounds[0] = pagePadding
                if (isCompact) {
                    val currentPlay: View? = pager.findViewWithTag(Options.playlistPosition)
                    if (currentPlay != null) {
                        currentPlay.getLocationOnScreen(loc)
                        bounds[0] += loc[0]
                    }
                }

                // Example: a pager 1080 px wide with a pagePadding of 42 px gives a width of 996.
                // If videoHeightFor returns 560 and the pager is 1500 px tall, y becomes (1500 −
                // 560) / 2 = 470 px below the pager's top.
                val width = pager.width - pagePadding * 2
                val height169 = DensityUtils.videoHeightFor(width)
                bounds[1] = (sheetHeight - height169) / 2 + bounds[1]
                bounds[2] = width
            } else {
                // Small player aligned with the controls of the queue/lyrics view
                bounds[0] = pagePadding
                controlsLayout?.getLocationOnScreen(loc)
                bounds[1] = loc[1] + overlayTopMargin
                bounds[2] = overlayWidth
            }

        } else {
            // Collapsed sheet
            bounds[0] = -1
            // x is set to -1 and the width to collapsedWidth, which onCreate makes 96 dp; y keeps
            // the mini player's screen position.
            bounds[2] = collapsedWidth
        }
        return bounds
    }

    /**
     * Reapplies accentColor to the accent-tinted views: the FAB, the position text, the branding
     * and artist chips, and the lyrics border when it has one. Shuffle, repeat and queue
     * backgrounds are tinted only while those modes are on. The lyrics fragment's color state is
     * updated only while lyrics are on and the sheet is collapsed.
     */
    fun updateAccentColors() {
        fab?.backgroundTintList = ColorStateList.valueOf(accentColor)

        positionText?.background?.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)
        hearthisBranding?.background?.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)
        artistText?.background?.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)

        val border = gradientBorderLayout
        if (border != null && border.hasBorder) border.setBorderColor(accentColor, true)

        if (Options.lyrics && isBottomSheetCollapsed()) {
            lyricsFragment?.let { it.accentColorState.value = ComposeColor(accentColor) }
        }

        if (Options.shuffle) DensityUtils.tintBackground(accentColor, shuffleIcon?.background)
        if (Options.repeat > 0) DensityUtils.tintBackground(accentColor, repeatModeIcon?.background)
        if (Options.queue) DensityUtils.tintBackground(accentColor, pocketScreenIcon?.background)
    }

    var albumArtView: ImageView? = null
    var contentLayout: RelativeLayout? = null
    var coverFrame: FrameLayout? = null
    var sidePanel: ViewGroup? = null
    var contentContainer: ViewGroup? = null
    var playerLayout: RelativeLayout? = null
    var playlistPager: ViewPager2? = null
    @set:JvmName("setContentViewField")
    var contentView: View? = null
    var progressBar: ProgressBar? = null
    var headerText: TextView? = null
    var playerArtView: ImageView? = null
    var repeatIcon: ImageView? = null
    var splitScreenIcon: ImageView? = null
    var lyricsButton: TextView? = null
    var radioInfoText: TextView? = null
    var radioDetailsText: TextView? = null
    var backgroundArtView: ImageView? = null
    var similarSongsButton: TextView? = null
    var emptyText: TextView? = null
    var optionsIcon: ImageView? = null
    var previousButton: ImageButton? = null
    var lyricsIcon: ImageView? = null
    var addIcon: ImageView? = null
    var controller: DebouncedChangeObserver? = null
    var limitedModeIcon: ImageView? = null
    var shareView: View? = null
    var windowParams: WindowManager.LayoutParams? = null
    var videoIcon: ImageView? = null
    var statusBarColor = 0
    @Volatile
    var active = false
    var optionsMenu: Menu? = null
    var fragmentRef: WeakReference<PlayerFragment>? = null
    var canExit = false
    var detailsText: TextView? = null
    var menuReady = false
    @get:JvmName("isResumedFlag")
    var isResumed = false
    var restored = false
    var slideOffset = 0f // collapsed or expanded
    var permissionAsked = false
    var tabsReady = false
    var fullscreenRequested = false
    var smallSize = 16
    var mediumSize = 50
    var largeSize = 66
    val supportsPip: Boolean = false
    var hasBottomPadding = false
    val createdAt: Long = 0
    /**
     * One Glide target shared across tracks. displayTrack loads each track's artwork bitmap into
     * it, and a new load into the same target replaces the request still pending there.
     */
    val imageTarget = CoverTarget(this)
    var pendingFirstTrack = false

    /**
     * When the current track has lyrics, the lyrics border is hidden. Otherwise the border shows
     * the accent state for Options.lyrics, and the icon is the sparkle one for empty text and the
     * check one otherwise.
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

    /**
     * Always posts IntentActionTask with the intent's action first. A
     * "FILE_OBSERVER_NOTIFICATION_ACTION" intent collapses the sheet, sets the Offline tab to page
     * 0, and posts the tab selection with SetPageTask(2). Other intents are read by boolean
     * extras: "fullscreen" forces landscape with fullscreenRequested, and then "open_local_music",
     * "open_radio" or "open_download", checked in that order, selects a tab.
     */
    fun handleIntent() {
        if (intent == null) {
            return
        }

        val action = intent?.action
        mainHandler.post(IntentActionTask(action, this))

        if (intent.action != null && intent.action == "FILE_OBSERVER_NOTIFICATION_ACTION") {
            collapseBottomSheet()
            Options.localPageIndex  = 0 // new songs
            mainHandler.post { MainPages.selectTab(R.string.offline_c_application); SetPageTask(2).run() }
            Analytics.sendEvent("notification_new_local_songs_opened")
        } else {
            val extras = intent.extras
            if (extras != null) {
                if (extras.getBoolean("fullscreen")) {
                    fullscreenRequested = true
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }

                if (extras.getBoolean("open_local_music")){
                    val activity = BaseApplication.currentActivity
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        activity.resetBottomSheet()
                        MainPages.selectTab(R.string.offline_c_application)
                        if (Options.localPageIndex != 0) {
                            Options.localPageIndex = 0
                            activity.mainHandler.post(SetPageTask(2))
                        }
                    }
                } else if (extras.getBoolean("open_radio")){
                    MainPages.selectTab(R.string.offline_c_application)
                    MainPages.selectTab(R.string.radio)
                } else if (extras.getBoolean("open_download")){
                    MainPages.selectTab(R.string.download)
                }
            }
        }
    }

    /**
     * Creates the lyrics fragment at most once. While lyricsFragment is set, only the icon
     * changes, and later text reaches the fragment through updateLyrics. An accentColor of -1 is
     * swapped for a fixed color before it is passed in. The fragment replaces whatever the lyrics
     * panel holds, with state loss allowed, so the commit also works after the activity's state
     * was saved.
     */
    fun showLyrics(lyricsText: String) {
        updateLyricsIcon(lyricsText)

        if (lyricsFragment != null) {
            return
        }

        if (accentColor == -1) {
            accentColor = -6381922
        }
        val fragment = LyricsFragment(lyricsText, accentColor)

        val ft = supportFragmentManager.beginTransaction()
        val containerId = lyricsPanel?.id ?: -1
        if (containerId != -1) {
            ft.replace(containerId, fragment, "fragmentLyrics")
            ft.commitAllowingStateLoss()
        }

        lyricsFragment = fragment
    }

    /**
     * Chooses the floating player's place in pip mode. While appInForeground is set it goes to
     * contentContainer. With the sheet collapsed it goes to the cover frame (with the cover
     * redrawn), or to the side panel for queue or lyrics. Otherwise it goes to contentLayout.
     * Outside pip mode nothing moves.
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
     * Returns false when key is absent, so onResume tries its next key. Otherwise the value is
     * taken, key is cleared in the bundle, and the bundle is written back into the intent so a
     * later resume does not open it again. The optional key2 value is read too, and openExtra gets
     * both. For "search_tracks" with "search_keywords_en", openExtra searches by the second value
     * when it is not empty.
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

        openExtra(key, value, key2, value2)

        return true
    }

    /**
     * Sets the play or pause icon, then restores the sheet's peek when playing or when
     * hasBottomPadding is already set. The rest runs only in pip mode and not while fullscreen is
     * requested. With appInForeground set, the player moves into contentContainer while the
     * power-saver base is visible, and the service's current title and artist fill that screen;
     * otherwise the layout follows the sheet's state.
     */
    fun updatePlayState(isPlaying: Boolean) {
        if (isPlaying) {
            setPlayIcon(R.drawable.ic_pause_24)
        } else {
            setPlayIcon(R.drawable.ic_play_24)
        }

        if (isPlaying || hasBottomPadding) {
            expandSlidePanel()
        }

        if(Options.pip){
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
                updatePlayerLayout(isBottomSheetCollapsed())
            } else {
                if (PlaybackController.isRadioMode() || PlaybackController.isLocalMode()) {
                    attachFloatingPlayer(contentLayout)
                }
                updatePlayerLayout(false)
            }

            // Check if it has the capability to enter PIP mode
            if (!isResumed && BottomSheetUtils.supportsPip() && !isInPictureInPictureMode) {
                if (PlaybackController.isRadioMode()) {
                    val pipIntent = Intent(this, MainActivity::class.java)
                    pipIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    pipIntent.putExtra("activatePipOnResume", true)
                    try {
                        startActivity(pipIntent)
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e, false)
                    }
                }
            }
        }
    }

    @Synchronized
    fun markInitialized() {
        if (isRefreshing) return

        isRefreshing = true
    }

    /**
     * Runs only once both the remote config and ArtworkResolver are ready. It redraws the play
     * icon, places the player panel, reloads the current queue, and shows the track. The seek bar
     * is restored only when the saved Options.positionMs lies before a known, non-zero duration: a
     * saved 30000 ms in a 200000 ms track, for example, sets max and progress from
     * TimeUtils.toProgress of each.
     */
    @Synchronized
    fun restorePlayerState() {
        if (Helpers.configLoaded && ArtworkResolver.isReady) {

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

    /**
     * With RECORD_AUDIO granted, opens ShazamActivity in a new task kept out of recents. Without
     * it, the permission is requested under code 25101, passing whether the rationale was already
     * asked, with PermissionCallback variant 3 for the outcome.
     */
    fun startRecognition() {
        val requiredPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        if (PermissionUtils.hasPermissions(this, requiredPermissions)) {
            this.startActivity(
                Intent(this, ShazamActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) )
        } else {
            PermissionUtils.requestPermissions(
                this, requiredPermissions,
                Options.recordAudioRationaleAsked,
                25101,
                PermissionRationale.rationale,
                PermissionCallback(this, 3))
        }
    }

    /**
     * In landscape, a true flag only marks fullscreen and returns before anything else changes.
     * Otherwise true locks the drawer closed, collapses the list page, hides most of the expanded
     * sheet UI and shows the cover view; false does the reverse. The visibility helpers then run
     * with the same flag, and the status bar takes statusBarColor when the flag is true, or else 0
     * (transparent) or a color for theme 2.
     */
    fun updatePlayerLayout(inPip: Boolean) {
        val showUi = !inPip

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
        DensityUtils.setVisibleFlag(artistText, showUi)
        DensityUtils.setVisibleFlag(artistText, showUi)
        DensityUtils.setVisibleFlag(headerText, showUi)
        DensityUtils.setVisibleFlag(albumArtView, showUi && !PlaybackController.isRadioMode() && !PlaybackController.isLocalMode())
        DensityUtils.setVisibleFlag(contentLayout, showUi && (PlaybackController.isRadioMode() || PlaybackController.isLocalMode()))
        DensityUtils.setVisibleFlag(actionButton, showUi)
        DensityUtils.setVisibleFlag(contentView, showUi)
        DensityUtils.setVisibleFlag(playButton, showUi)
        DensityUtils.setVisibleFlag(coverView2, inPip)

        updateLayoutVisibility(inPip)
        updateLyrics(inPip)
        updateQueueButtons(inPip)
        updateDownloadButton(PlaybackController.currentTrack())

        DensityUtils.setActivatedFlag(BaseApplication.currentActivity?.splitScreenIcon, PlaybackController.isRadioMode())

        progressBar?.visibility = View.GONE
        // Set the status bar color
        var color = 0
        if (showUi) {
            if (Options.theme == 2) {
                color = -43230
            }
        } else {
            // statusBarColor is set in displayTrack from Options.light.
            color = statusBarColor
        }
        window.setStatusBarColor(color)
    }

    fun isBottomSheetExpanded(): Boolean {
        val behavior = bottomSheetBehavior
        return behavior != null && behavior.state == BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Redraws the sheet for track, but only while the activity is resumed. An empty track, or a
     * call before the views are bound, only shows the empty text. Otherwise it fills the titles,
     * chooses which action icons show for limited mode, radio and the track's extra data, and
     * loads the artwork through Glide twice: into the small cover, and as a bitmap into
     * imageTarget for the accent color.
     */
    fun displayTrack(track: Track) {
        if (!isResumed) {
            return
        }
        if (!track.isEmpty() && headerText != null) {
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
            // Posted, so the like state is set on a later turn of the main loop, after this pass
            // over the views.
            mainHandler.post { likeIcon?.isSelected = isFavorite }
            playButton?.visibility =
                if (PlaybackController.activeTrack().isRemote() && isBottomSheetExpanded()) View.VISIBLE
                else View.INVISIBLE
            shareView?.let { ViewUtils.setVisible(it, !PlaybackController.isRadioMode()) }
            val artworkUrl = track.getArtworkUrl()
            // Kept for updatePlayerLayout, which applies it to the status bar while its flag is
            // true.
            statusBarColor = if (Options.light) -43230 else Color.BLACK
            // The sheet becomes draggable once a real track is shown; onCreate leaves it
            // non-draggable.
            bottomSheetBehavior?.isDraggable = true
            if (!isDestroyed && !isFinishing) {
                val artwork = ArtworkResolver.resolveArtwork(this, track.id, artworkUrl)
                val artView = albumArtView
                if (artView != null) {
                    Glide.with(this).load(artwork).into(artView)
                }
                // Bitmap request used to pick the accent color
                val colorRequest = Glide.with(this).asBitmap().load(artwork)
                colorRequest.into(imageTarget)
            }
            updateLyrics(isBottomSheetCollapsed())
            if (!isDestroyed && !isFinishing) {
                playlistPager?.currentItem = Options.playlistPosition
                // Blurred background artwork
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) backgroundArtView?.setRenderEffect(RenderEffect.createBlurEffect(40f, 40f, Shader.TileMode.CLAMP))
                // The background loads at one sixth of the target's size. art1, also at that size,
                // is the thumbnail shown first, with a black placeholder before it and a 300 ms
                // crossfade between them. Radio and local tracks use a thumbnail or cover path
                // scaled 1.5, or art1 when ApiUrls marks that address invalid; other tracks use
                // the resolved artwork at scale 1.
                val blurOptions = RequestOptions().sizeMultiplier(1f / 6)
                val crossFade = DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build()
                val transition = DrawableTransitionOptions()
                transition.crossFade(crossFade)
                val backgroundTarget = ArtTarget(backgroundArtView, 0)
                var background: Serializable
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
                val request = Glide.with(this).load(background).transition(transition)
                    .placeholder(ColorDrawable(Color.BLACK))
                    .thumbnail(Glide.with(this).load(R.drawable.art1).apply(blurOptions))
                val blurredRequest = request.apply(blurOptions)
                blurredRequest.into(backgroundTarget)
            }
            updateLayoutVisibility(isBottomSheetCollapsed())
            updateQueueButtons(isBottomSheetCollapsed())
            return
        }
        emptyText?.visibility = View.VISIBLE
    }

    /**
     * False while there is no behavior; otherwise BottomSheetUtils decides.
     */
    fun isBottomSheetCollapsed(): Boolean {
        return bottomSheetBehavior?.let { BottomSheetUtils.isCollapsed(it) } == true
    }

    /**
     * Receives the sheet's slide offset. In pip mode with a pipContainer, the branch tests the
     * slideOffset field: at 1 the floating player shows and the cover is drawn over it while
     * paused; below 1 the player moves to contentLayout for radio or local playback and the layout
     * redraws. Outside pip mode, an offset of exactly 1 starts playback if it is paused, and any
     * other offset re-lays out the mini player and, when paused, posts ServiceTask 18 to
     * PlayerService.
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
            if (!PlaybackController.isPlaying) {
                val service = PlayerService.instance
                if (service != null) {
                    PlayerService.handler.post(ServiceTask(service, 18))
                }
            }
        }
    }

    var smallOffset: Int = 11

    var mediumOffset: Int = 16

    /**
     * Set to playerEngine in onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException; the remote config's "aci" line arrives only after
     * onStart registers with EventBus, which follows onCreate.
     */
    lateinit var actionController: AdEngine

    var initialized: Boolean = false

    /**
     * Set by linkDropbox just before the sign-in starts. onResume clears it and reads the
     * credential once.
     */
    var isLinkingDropbox: Boolean = false

    var initialized2: Boolean = false

    var active2: Boolean = false

    var bottomBarVisible: Boolean = false

    /**
     * The player sheet's behavior, cast in onCreate. It is null until the slide panel is bound.
     */
    var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior<View>? = null

    var likeIcon: ImageView? = null
    var gptMagicButton: TextView? = null

    var bufferProgress: ProgressBar? = null
    var nextTrackButton: ImageButton? = null
    var adFreeLauncher: BillingAppUtils? = null

    /**
     * The list page that updateTabTitle last found on top of the current tab. The reference is
     * weak, so a page its host removed can still be collected.
     */
    var currentFragmentRef: WeakReference<PlayerFragment>? = null

    fun pausePlayer() {
        if (PlaybackController.isPlaying) {
            PlayerService.instance
                ?.pause(true)
        }
    }

    /**
     * Dispatches the drawer's items by id. Afterwards the drawer always closes and true is
     * returned, unknown ids included. Bookmarks and history reset the Playlists tab first and then
     * load on Dispatchers.IO in the main activity's lifecycleScope.
     */
    override fun onNavigationItemSelected(
        item: MenuItem
    ): Boolean {
        val id = item.itemId
        val activity = this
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
            BaseApplication.mainActivity?.let { baseActivity ->
                if (!baseActivity.isDestroyed &&
                    !baseActivity.isFinishing
                ) {
                    baseActivity.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = { OpenDefaultPlaylistJob(baseActivity).run() }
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
            CommonHelpers.shareTrack(
                PlaybackController.currentTrack()
            )
        } else if (id == R.id.md_rate) {
            UiHelpers.showDialogFragment(
                RateDialogFragment()
                    .apply { fromMenu = true }, BaseApplication.mainActivity, ""
            )
        } else if (id == R.id.md_facebook_follow) {
            SocialLinks.openFacebookPage(activity)
        } else if (id == R.id.md_twitter_follow) {
            // Opening the page fails when no app handles the view intent. The user then sees the
            // address in a message, with a prompt to open it in a browser, and the error is
            // reported.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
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
                        Intent.ACTION_VIEW,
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
            BillingAppUtils.launchRemoveAds(activity, "drawer", true, false)
        } else if (id == R.id.md_equalizer) {
            // The equalizer screen opens even for a YouTube track; the toast is shown first.
            if (PlaybackController.isYouTubeTrack()) {
                ToastUtils.showToast(
                    activity,
                    R.string.eq_works_for_non_youtube_only,
                    Toast.LENGTH_SHORT
                )
            }
            activity.startActivity(
                Intent(activity, EqActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            )
        } else if (id == R.id.md_lyrics) {
            UiHelpers.openLyrics(activity, null, 6)
        } else if (id == R.id.md_speed) {
            activity.startActivity(
                Intent(activity, PlaybackSpeedPicker::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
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
        activity.closeDrawer()
        return true
    }

    /**
     * With no credential stored in Options.dropbox, starts Dropbox's PKCE sign-in for the two read
     * scopes. It first checks the app's "db-<key>" redirect scheme: no handler throws, several
     * handlers show a warning and stop, and a single handler must belong to this package or it
     * throws. onResume saves the credential and calls here again. With a credential,
     * ScreenCoroutine(2) runs on IO.
     */
    fun linkDropbox() {
        if (Options.dropbox.isEmpty()) {
            val appInfo = DropboxServers.requestConfig(
                "example-v2-client"
            )
            val scopeList: List<String> = listOf(
                "account_info.read",
                "files.content.read"
            )
            this.isLinkingDropbox = true
            val dropboxAppKey: String = ApiUrls.dropboxAppKey.value
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("db-$dropboxAppKey://1/connect")
            val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
            // The redirect scheme must resolve to exactly one activity inside this app
            if (resolveInfoList.size == 0) {
                throw IllegalStateException(
                    "URI scheme in your app's manifest is not set up correctly. You should have a ${AuthActivity::class.java.name} with the scheme: db-$dropboxAppKey"
                )
            } else if (resolveInfoList.size > 1) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Security alert")
                builder.setMessage(
                    "Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com."
                )
                builder.setPositiveButton(
                    "OK",
                    DismissListener(9)
                )
                builder.show()
            } else if (resolveInfoList[0]?.activityInfo != null &&
                packageName == resolveInfoList[0].activityInfo.packageName
            ) {
                // Scopes are joined with single spaces, for example "account_info.read
                // files.content.read", and an offline token type is requested.
                // The parameters go into a static field before the activity starts, so
                // AuthActivity can read them when it launches; setting them after startActivity
                // would race with it.
                Auth.startOAuth2PKCE(this, dropboxAppKey, appInfo, scopeList)
            } else {
                throw IllegalStateException(
                    "There must be a ${AuthActivity::class.java.name} within your app's package registered for your URI scheme (db-${dropboxAppKey}). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same " + "access" + "token pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it."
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

    /**
     * Converts LayoutDefaults.bannerHeightDp. The tab pager's bottom margin leaves room for the
     * banner plus the 54 dp mini player, while the sheet peeks by the banner, plus 54 dp more when
     * bottomBarVisible is set. A 50 dp banner with the bar hidden, for example, gives a 104 dp
     * margin and a 50 dp peek.
     */
    fun updateMiniPlayerHeight() {
        val miniPlayerHeight = DensityUtils.dpToPx(this, 54)
        val bottomBarHeight = if (bottomBarVisible) DensityUtils.dpToPx(this, 54) else 0
        val bannerHeightDp = LayoutDefaults.bannerHeightDp
        val bottomMargin = DensityUtils.dpToPx(this, bannerHeightDp) + miniPlayerHeight
        val peekHeight = DensityUtils.dpToPx(this, bannerHeightDp) + bottomBarHeight
        // MainPages.viewPager must be non-null and laid out in a CoordinatorLayout; otherwise the
        // cast below throws.
        bottomSheetBehavior?.setPeekHeight(peekHeight)
        (MainPages.viewPager?.layoutParams as CoordinatorLayout.LayoutParams).bottomMargin =
            bottomMargin
    }

    /**
     * Replaces the cover pager's adapter for a playlist that has tracks. A position above 0 is
     * restored without animation; 0 is where a new adapter starts anyway.
     */
    fun setPlaylist(playlist: Playlist) {
        if (viewPager != null && playlist.hasTracks()) {
            viewPager?.adapter = PlaylistPagerAdapter(this, playlist)
            if (Options.playlistPosition > 0) {
                if (viewPager?.currentItem != Options.playlistPosition) {
                    viewPager?.setCurrentItem(Options.playlistPosition, false)
                }
            }
        }
    }

    /**
     * With shouldOverride true, the dialog appears only while a video track is playing; with
     * false, it always appears. The selected track and the flag go to WatchOnYoutubeCallback for
     * the OK button.
     */
    fun showWatchOnYoutubeDialog(shouldOverride: Boolean) {
        val track = PlaybackController.selectedTrack()
        if (shouldOverride) {
            val isPlayingVideo = PlaybackController.isPlaying &&
                    track.isVideo()
            if (!isPlayingVideo) return
        }
        val builder = AppCompatAlertDialog.Builder(this, ToastUtils.dialogTheme)
        builder.setNegativeButton(
            getString(R.string.cancel),
            DismissListener(1)
        )
        builder.setPositiveButton(
            getString(R.string.ok),
            WatchOnYoutubeCallback(
                this,
                track,
                shouldOverride
            )
        )
        builder.setTitle(getString(R.string.watch_on_youtube_question))
        val dialog = builder.create()
        ToastUtils.showDialog(
            BaseApplication.mainActivity,
            dialog
        )
    }

    /**
     * Loads recommendations for the current track on IO through the main activity, and collapses
     * the sheet at once without waiting for the job.
     */
    fun showRecommendedSongs() {
        val track = PlaybackController.currentTrack()
        val title = getString(
            R.string.recommended_songs
        )
        val activity = BaseApplication.mainActivity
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

    /**
     * LoadPlaylistJob runs on lifecycleScope's default dispatcher, which is the main thread, and
     * is cancelled with the activity.
     */
    fun loadPlaylist(playlist: Playlist) {
        lifecycleScope.launch(
            block = LoadPlaylistJob(this, playlist)
        )
    }

    /**
     * Hands the question and intro to ChatActivity through its static fields before starting it,
     * so they are in place when it starts.
     */
    fun openChat(question: String, intro: String) {
        ChatActivity.pendingQuery = question
        ChatActivity.initialPrompt =
            intro
        startActivity(
            Intent(this, ChatActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        )
    }

    fun openDownload() {
        DownloadScreen.open(this)
        MainPages.selectTab(R.string.download)
    }

    fun showHowToDownload() {
        ToastUtils.showExplainer(this, R.string.how_to_download_music_explainer, Toast.LENGTH_LONG)
        val videoUrl = ApiUrls.howToDownloadUrl.value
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

    /**
     * Closes an open drawer and, without an active network, stops after a notice. A YouTube track
     * that is playing is paused first, and MainActivityTask variant 0 runs 500 ms later instead of
     * recognition starting here; any other case starts recognition at once.
     */
    fun identifyTrack() {
        if (isBottomSheetCollapsed()) {
            this.collapseBottomSheet()
        }

        if (drawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
            closeDrawer()
        }

        val activeNetworkInfo =
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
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
            mainHandler.postDelayed(
                MainActivityTask(this, 0),
                500L
            )
        } else {
            startRecognition()
        }
    }

    /**
     * Outside pip mode the video player is hidden before the settings screen starts.
     */
    fun openSettings() {
        if (drawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
            closeDrawer()
        }
        if (!Options.pip) {
            hideVideoPlayer()
        }
        startActivity(
            Intent(this, SettingsActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        )
    }

    fun openSleepTimer() {
        startActivity(
            Intent(this, CircularTimePicker::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        )
    }

    /**
     * Redraws the layout with false, then picks a peek: the mini-player peek while PlayerState is
     * active or the mini player is visible, otherwise collapsedPeekHeight (50 dp) with initialized
     * set.
     */
    fun showMiniPlayerPeek() {
        updatePlayerState(false)
        if (PlayerState.isActive()) {
            bottomSheetBehavior?.setPeekHeight(miniPlayerPeekHeight())
        } else if (miniPlayerLayout != null && miniPlayerLayout?.visibility == View.VISIBLE) {
            bottomSheetBehavior?.setPeekHeight(miniPlayerPeekHeight())
        } else {
            initialized = true
            bottomSheetBehavior?.setPeekHeight(collapsedPeekHeight)
        }
    }

    /**
     * Takes a back-stack depth. At depth 1 or less the host page is at its root: the drawer icon
     * returns, the tab's own title shows and the tag trail is cleared. Deeper levels keep the back
     * arrow and use the trail. Both paths remember the top list page in currentFragmentRef when
     * there is one.
     */
    fun updateTabTitle(position: Int) {
        val tab = MainPages.tabLayout?.getTabAt(
            MainPages.viewPager?.currentItem
                ?: 0
        )
        var playerFragment: PlayerFragment? = null
        if (position <= 1) {
            configureActionBar(false)
            val hostFragment = currentTabFragment()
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
            setTitle(MainPages.currentTitle())
            tab?.setTag("")
        } else {
            configureActionBar(true)
            val hostFragment = currentTabFragment()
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
                var playlistTitle = (this.tag as String?).orEmpty()
                if (!playlistTitle.isBlank()) {
                    // Takes the second-last title of the trail and trims the tag to it:
                    // "Hits,Rock,Live" gives "Rock" as both title and tag. A trail with one title
                    // shows unchanged.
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

    fun configureActionBar(showBack: Boolean) = setBackArrowVisible(showBack)

    /** A new list page, kept as the list the activity works on. */
    fun createFragmentRef(): PlayerFragment {
        val fragment = PlayerFragment()
        fragmentRef = WeakReference(fragment)
        return fragment
    }

    /** Shows the ad-free offer, and room for the banner under the player, only while no purchase frees the user from ads. */
    fun updateAdFreeState() {
        val adFree = PurchaseManager.hasValidPurchase()
        DensityUtils.setVisible(adFreeButton, !adFree)
        bottomSheetBehavior?.setPeekHeight(getBottomSheetPeekHeight())
        invalidateOptionsMenu()
    }

    /**
     * Plays track alone, as a new one-item playlist from index 0, then loads that playlist into
     * the cover pager in place of the previous queue.
     */
    fun playTrack(track: Track) {
        val playlist = Playlist(listOf(track))
        PlaybackController.playPlaylist(playlist, 1, 0, 0L)
        loadPlaylist(playlist)
    }

    fun openTrackEditor(track: Track) = openMediaEditor(track)

    /** Shows the playlists tab once [playlists] were added to the library. */
    fun refreshPlaylists(playlists: Collection<Playlist>) {
        if (playlists.isNotEmpty()) openPlaylists()
    }

    fun showSubscription(skipOffer: Boolean) = PaywallActivity.open(this, "subscription", false, skipOffer)

    /** Opens the home screen's popular music as a list page of the current tab. */
    fun openSection() {
        setToolbarTitle(getString(R.string.popular_music))
        configureActionBar(true)
        val fragment = createFragmentRef()
        // The load is deferred: the page's adapter later calls pendingLoad with its playlist, and
        // that call fills it from ApiUrls.popularListUrl.
        fragment.adapter.pendingLoad = object : ActionSource {
            override suspend fun execute(playlist: Playlist) {
                PlaylistUtils.loadPlaylist(this@MainActivity, playlist, ApiUrls.popularListUrl, "")
            }
        }
        currentTabFragment()?.showFragment(fragment, true)
    }

    fun closeSearch() = SearchController.closeSearch()

    fun expandPlayer() = expandBottomSheet()

    /** Imports the YouTube playlists of the chosen Google account, once its token is had. */
    fun loadYoutubePlaylists() {
        lifecycleScope.launch {
            // LoadAccountTask is called inside this coroutine, so authToken is set (or left blank)
            // before it is read. A blank token ends the import without a message.
            LoadAccountTask(this@MainActivity)(this)
            val token = authToken
            if (token.isNullOrBlank()) return@launch
            // Each playlist's tracks are fetched (EventDispatcher's mode 0) and it is stored under its title among the
            // user's playlists, in place of an earlier import; then the playlists tab shows them.
            PlaylistLoader(this@MainActivity, token, object : PlaylistListener {
                override fun onPlaylistsLoaded(playlists: List<Playlist>) {
                    lifecycleScope.launch {
                        playlists.forEach {
                            EventDispatcher(this@MainActivity, 0).execute(it)
                            withContext(DatabaseFiles.executor) {
                                val copy = Playlist(it.tracks).apply { title = it.title; id = PlaylistRepository.loadPlaylist(this@MainActivity, it.title).id }
                                PlaylistRepository.writePlaylist(DatabaseHelper.databaseFor(this@MainActivity).writableDatabase, copy, true)
                            }
                        }
                        refreshPlaylists(playlists)
                    }
                }
            }).fetchPage()
        }
    }

    fun onFavoritesGenre(track: Track) = sendAnalyticsHit(track)

    /**
     * RefreshQueueTask runs on Dispatchers.IO within lifecycleScope.
     */
    fun startBackgroundSync() {
        lifecycleScope.launch(Dispatchers.IO, block = RefreshQueueTask(this))
    }

    fun stopPictureInPicture() = PlaybackController.showOverlay(false)

    /**
     * Opens what the extra [key] of a push or deep link names, once the screen is laid out: a
     * playlist, an address, or a search (by [extraValue] when given).
     */
    fun openExtra(key: String, value: String, extraKey: String, extraValue: String) = window.decorView.post {
        // "playlist_atl_id" and "playlist_id" fall into the else branch, which opens value as a
        // link.
        when (key) {
            "open_url" -> ToastUtils.openUrl(this, value, true)
            "search_tracks", "search_playlists" -> MessageHelper.show(value, extraValue.ifEmpty { value }, "")
            else -> MessageHelper.openLink(value, false, null, 0, false, false, 126)
        }
    }

    fun currentLyrics() = PlaybackController.currentTrack().lyrics

    fun checkYouTubeImport() = importYoutubePlaylists()

    fun closeDrawer() = drawerLayout?.closeDrawer(GravityCompat.START)

    fun hideVideoPlayer() = PlaybackController.showPlayer(false)

    fun miniPlayerPeekHeight() = getBottomSheetPeekHeight()

    fun resetPlaylistsTab() = openPlaylists()

    fun updatePlayerState(inPip: Boolean) = updatePlayerLayout(inPip)

    fun isPipAllowed() = shouldEnterPip()

    fun enterPipMode() = startPictureInPicture()

    fun updatePipLayout() = updatePipContainer()

    fun endPipIfNeeded() = exitPip()

    fun refreshAccount() = updateAccountUi()

    fun showPowerSaverNotification() = handleMediaPlaybackWithScreenOnPower()

    fun pickGoogleAccount(alwaysPrompt: Boolean) = pickAccount(alwaysPrompt)

    /** Forgets the account with its token, so it is not fetched again, and hides the entry that removes it. */
    fun revokeAccess() {
        accountName = null
        clearAuthToken()
        invalidateOptionsMenu()
    }

    fun showSubmitDialog(activity: MainActivity) = openSubmit(activity)

    fun getTopFragmentAndDepth() = currentTabPage()

    fun popToDepth(depth: Int) = updateTabTitle(depth)

    fun restoreBottomSheet() = expandSlidePanel()

    fun playerPanelBounds(isCompact: Boolean) = getPanelBounds(isCompact)

    fun addToPlaylist(track: Track) = addTrackToPlaylist(track)

    /** The video player shows: its container is on screen. */
    fun isPlayerVisible() = pipContainer?.visibility == View.VISIBLE

    /** Puts the floating player into [group], the part of the screen the PiP window shows. */
    fun moveToPipContainer(group: ViewGroup?) = attachFloatingPlayer(group)

    /** Brings the player back from PiP: the pages show again and the floating player returns to its place. */
    fun restoreFromPip() {
        playerInPip = false
        MainPages.contentView?.visibility = View.VISIBLE
        updatePipContainer()
    }

    /** The list shown reloads too once the history is cleared; the list page made last already does. */
    fun refreshAfterHistoryCleared() {
        val shown = currentFragmentRef?.get()
        if (shown != null && shown !== fragmentRef?.get() && shown.isAdded) shown.refresh()
    }

    /** Offers the stored playlists, or a new one, to add [track] to. */
    fun addTrackToPlaylist(track: Track) {
        lifecycleScope.launch {
            val playlists = withContext(DatabaseFiles.executor) {
                // Lists only playlists the user made (by_user 1), in id order, read on the
                // database executor. use closes the cursor, and a null name becomes an empty
                // string.
                DatabaseHelper.databaseFor(this@MainActivity).readableDatabase.rawQuery("select id, name from playlist where by_user = ? order by id", arrayOf("1")).use {
                    val list = ArrayList<PlaylistEntry>()
                    while (it.moveToNext()) list += PlaylistEntry(it.getLong(0), it.getString(1) ?: "", 0)
                    list
                }
            }
            // The dialog receives the add step as a suspending function and runs it with the
            // playlist item the user picks.
            val add: suspend (PlaylistItem) -> Unit = { app.playback.tasks.addTrackToPlaylist(this@MainActivity, track, it) }
            AddToPlaylistDialog(lifecycleScope, playlists, add as Function2<*, *, *>).show(supportFragmentManager, "add_to_playlist")
        }
    }

    var contentGroup: ViewGroup? = null
    var playerGroup: ViewGroup? = null
    var controlsGroup: ViewGroup? = null
    var subtitleText: TextView? = null
    var loadingBar: ProgressBar? = null
    var appUtils: AppUtils? = null
    var changeObserver: DebouncedChangeObserver? = null
    var block: Block? = null
    var timeText: TextView? = null

    // Picture-in-Picture
    var overlayLayout: RelativeLayout? = null
    @Volatile
    var ready = false
    var isNavigating = false
    var playerHiddenForExit = false
    var infoText: TextView? = null
    var exitPanelShown = false
    var pendingRefresh = false
    /**
     * Set when startPictureInPicture moves the player into the fullscreen holder. restoreFromPip
     * and onConfigurationChanged clear it.
     */
    @Volatile
    var playerInPip = false
    var compactSize = 11
    var defaultTextSize = 16
    var halfPercent = 50
    var twoThirdsPercent = 66
    val handler = Handler(Looper.getMainLooper())
    val skipExitPanel: Boolean = false
    var lyricsSwipeAccumulator = 0f
    @Volatile
    var currentUrl: String? = null
    val compactMode: Boolean = false
    var selectedIndex = 0

    /**
     * Acts only when the device supports picture-in-picture and shouldEnterPip agrees. If the
     * player was already moved for it, the power-saver screen is undone first. Remote prev,
     * play/pause and next buttons are built, the player moves into the fullscreen holder with pip
     * on, the pages hide, and then enterPip runs.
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
                        activity.handler.postDelayed(MainActivityTask(activity, 10), 500L)
                    }
                }
            }
            val builder = PipSupport.newParamsBuilder()
            if (!isDestroyed && !isFinishing) {
                // The try block returns on every path, so the code after it runs only when an
                // exception was caught, with error holding it; the user then gets a notice and
                // Back's default handling.
                val error: Exception = try {
                    val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager? ?: return
                    try {
                        if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(),
                                packageName) != AppOpsManager.MODE_ALLOWED) {
                            return
                        }
                    } catch (e: Throwable) {
                        return
                    }
                    val actions = ArrayList<RemoteAction>()
                    val previousIcon = PipIcons.previousIcon(this)
                    val flags = PendingIntentFlags.broadcastFlags
                    // All three broadcasts use request code 100 but differ by action, so the
                    // system keeps three separate PendingIntents. Their actions "prev",
                    // "play_pause" and "next" are the ones onCreate registers
                    // Receivers.mediaButtonReceiver for.
                    actions.add(PipSupport.previousAction(previousIcon, PendingIntent.getBroadcast(this, 100, Intent("prev"), flags)))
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
                    actions.add(PipSupport.nextAction(PipIcons.nextIcon(this), PendingIntent.getBroadcast(this, 100, Intent("next"), flags)))
                    PipSupport.setActions(builder, actions)
                    // The play/pause icon above follows the controller, or when it is not playing,
                    // the service session.
                    if (Options.pip && pipContainer != null) {
                        playerInPip = true
                        moveToPipContainer(playerGroup)
                    }
                    val contentView = MainPages.contentView
                    if (contentView != null) {
                        contentView.visibility = View.GONE
                    }
                    PipSupport.enterPip(this, builder.build())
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
                ToastUtils.show(this, null, R.string.pip_is_not_available_playback_stopped, 246)
                ErrorReporter.reportError(error, false)
                super.onBackPressed()
            }
        }
    }

    /**
     * Runs exitPip first, then starts ThemesActivity.
     */
    fun openThemes() {
        endPipIfNeeded()
        startActivity(Intent(this, ThemesActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
    }

    /**
     * Only playable tracks are reloaded, through TrackLoadJob on the io dispatcher in the
     * activity's scope.
     */
    fun refreshTrack(track: Track) {
        if (track.isPlayable()) {
            Analytics.launch(Analytics.scopeOf(this), CoroutineDispatchers.io, 0, TrackLoadJob(this, track), 2)
        }
    }

    /**
     * For users who are not premium, while a video shows, a visible banner is paused and its
     * parent container hidden.
     */
    fun pauseBannerAds() {
        if (!PurchaseManager.isPremium()) {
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
     * Only RESULT_OK results are handled. 25003 deletes the media file MediaFileDeleter left
     * pending, on scoped-storage devices. 25010 posts an ActivityResultEvent. 25006 stores the
     * chosen account and continues the YouTube import. 25007 refreshes the account UI. 25008
     * searches for the first speech result, or an empty query when none is given.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode != 25003) {
                if (requestCode != 25010) {
                    when (requestCode) {
                        25006 -> if (data != null) {
                            accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                            refreshAccount()
                            checkYouTubeImport()
                        }
                        25007 -> refreshAccount()
                        // Speech recognition result
                        25008 -> if (data != null) {
                            val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                            val query = results?.get(0) ?: ""
                            SearchController.startSearch(null, query)
                        }
                        else -> {
                        }
                    }
                } else {
                    val event = ActivityResultEvent()
                    EventBus.getDefault().post(event)
                }
            } else if (BottomSheetUtils.usesScopedStorage()) {
                // A failed delete is reported and shows an error. pendingUri is cleared whether or
                // not the delete worked.
                val uri = MediaFileDeleter.pendingUri
                if (uri != null) {
                    try {
                        val context = BaseApplication.appContext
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
                MediaFileDeleter.pendingUri = null
            }
        }
    }

    /**
     * Back is handled by the first case that applies, in this order: close an open overlay; close
     * the drawer; stop the power saver; leave picture-in-picture; end landscape fullscreen;
     * collapse an expanded sheet (half-expanded is taken without change); close search when the
     * pages are hidden; go up a folder in the Offline folders page or the Dropbox browser; pop a
     * stacked host page. Only at the root does leaving come into play.
     */
    override fun onBackPressed() {
        if (overlayLayout != null) {
            val activity = BaseApplication.instance
            if (activity != null && !activity.isDestroyed && !activity.isFinishing && activity.overlayLayout != null) {
                activity.runOnUiThread(OverlayCloser(false, 1))
            }
            return
        }
        val drawer = drawerLayout
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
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
        if (fullscreenRequested && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            exitFullscreen(this)
            return
        }
        val behavior = bottomSheetBehavior
        if (behavior != null && (BottomSheetUtils.isExpanded(behavior) || behavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED)) {
            val currentBehavior = bottomSheetBehavior
            if (currentBehavior != null && BottomSheetUtils.isExpanded(currentBehavior)) {
                currentBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            return
        }
        val contentView = MainPages.contentView ?: return
        if (contentView.visibility == View.GONE) {
            SearchController.closeSearch()
            return
        }
        val currentTitle = MainPages.currentTitle()
        var fragment: Fragment? = null
        if (currentTitle == R.string.offline_c_application && Options.localPageIndex == 2) {
            val page = MainPages.currentFragment()
            if (page != null && FragmentUtils.isActive(page)) {
                val manager = page.childFragmentManager
                if (manager != null) {
                    fragment = manager.findFragmentById(R.id.hosted_fragment_container)
                }
                if (fragment != null && fragment is FoldersPageFragment) {
                    val browser = fragment.childFragmentManager.findFragmentById(R.id.fpf_list_holder) as FolderBrowser?
                    if (browser != null && browser.navigateUp()) {
                        return
                    }
                }
            }
        } else if (MainPages.currentTitle() == R.string.download) {
            val bar = toolbar
            if (bar?.title == "Dropbox") {
                val adapter = MainPages.adapter
                if (adapter != null) {
                    fragment = adapter.pageFor(R.string.download)
                }
                if (fragment != null && FragmentUtils.isActive(fragment)) {
                    val hosted = fragment.childFragmentManager.findFragmentById(R.id.hosted_fragment_container)
                    if (hosted is HostFragment) {
                        val inner = hosted.childFragmentManager.findFragmentById(R.id.hosted_fragment_container)
                        if (inner is FolderBrowser && inner.navigateUp()) {
                            return
                        }
                    }
                }
            }
        }
        val top = getTopFragmentAndDepth()
        val hostFragment = top.first
        val depth = top.second
        // Depth 3, for example, navigates the host page back and redraws the title for depth 2.
        // Depth 1 is the root, so Back goes on to the exit handling.
        if (depth > 1) {
            hostFragment?.navigateBack()
            popToDepth(depth - 1)
        } else {
            if (!PurchaseManager.isPremium() && !skipExitPanel) {
                if (exitPanelShown) {
                    exitPanelShown = false
                    val exitBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.ep_exit_panel))
                    exitBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    return
                }
                // The first Back at the root expands the exit panel and hides the player sheet by
                // setting its peek to 0. playerHiddenForExit records whether this call hid it, and
                // is false when the peek was already 0. A second Back collapses the panel.
                exitPanelShown = true
                val playerBehavior: BottomSheetBehavior<*>? = bottomSheetBehavior
                if (playerBehavior != null && playerBehavior.peekHeight == 0) {
                    playerHiddenForExit = false
                } else {
                    playerHiddenForExit = true
                    PlaybackController.setPlayerVisible(false)
                    val currentBehavior: BottomSheetBehavior<*>? = bottomSheetBehavior
                    currentBehavior?.peekHeight = 0
                    endPipIfNeeded()
                }
                findViewById<View>(R.id.ep_exit).setOnClickListener(TasksMainClickListener(this, 0))
                val exitBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.ep_exit_panel))
                exitBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                val callback = ExitPanelCallback(this)
                exitBehavior.setBottomSheetCallback(callback)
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
     * Nothing changes while navigating or when the overlay player blocks rotation. Landscape with
     * fullscreen requested moves the video into fullscreenHolder. Other landscape turns keep the
     * layout when the sheet is expanded or pip is on. Every other case, portrait included, ends
     * fullscreen: the flags clear, a video in fullscreenHolder goes back to the cover box, system
     * windows fit again, the system bars show, and MainActivityTask 17 is posted.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isNavigating) {
            return
        }
        if (PlaybackController.overlayPlayer().blocksRotation()) {
            return
        }
        if (fullscreenRequested && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Analytics.keepLandscapeLayout()
            attachFloatingPlayer(fullscreenHolder)
            return
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
            // The video leaves fullscreen for the sheet's cover box.
            if (activity.pipContainer?.parent === activity.fullscreenHolder) activity.attachFloatingPlayer(activity.fragmentContainer)
            val window = activity.window
            Analytics.setFitsSystemWindows(window, true)
            val decorView = window.decorView
            // The insets controller is chosen by SDK level inside the compat class.
            val insetsController = WindowInsetsControllerCompat(window, decorView)
            // Show the system bars again
            insetsController.show(WindowInsetsCompat.Type.systemBars())
            activity.handler.post(MainActivityTask(activity, 17))
        }
    }

    var artistNameText: TextView? = null
    var previousTrackButton: ImageButton? = null
    var bottomSheetView: View? = null
    var playPauseProgress: ProgressBar? = null
    var durationView: TextView? = null
    var isStopped = false
    @Volatile
    var isLoading = false
    @set:JvmName("setIsRestored")
    var isRestored = false
    @Volatile
    var isRefreshing = false
    var pagerAdapter: PageChangeCallback? = null
    var speedIcon: ImageView? = null
    var playlistRadarButton: TextView? = null
    var titleDetailsText: TextView? = null
    var artistDetailsView: TextView? = null
    var hearthisBranding: ImageView? = null
    var backgroundBlurImage: ImageView? = null
    var fragmentContainer: FrameLayout? = null
    var fullscreenHolder: ViewGroup? = null
    var playerContainer: RelativeLayout? = null

    var collapsedWidth = 0
    var lyricsTopOffset = 11
    var collapsedPeekHeight = 50
    var cacheLimit = 66

    var appBar: AppBarLayout? = null

    // Drawer header views
    var avatarImage: ImageView? = null
    var accountTitle: TextView? = null
    var accountSubtitle: TextView? = null

    /**
     * Main-looper handler for this activity's posted and delayed work; onDestroy removes all of
     * its callbacks, so none of them runs on a destroyed activity.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val featureFlag: Boolean = false
    val launchFlag: Boolean = false

    /**
     * Order matters here: UiUtils.configureActivity runs before super.onCreate, the activity is
     * published as BaseApplication.mainActivity before any view exists, and setContentView comes
     * before every findViewById.
     */
    public override fun onCreate(bundle: Bundle?) {
        UiUtils.configureActivity(this)
        super.onCreate(bundle)
        // MainRunnable variant 4 runs on a plain background thread that is not tied to the
        // lifecycle.
        Thread(MainRunnable(this, 4)).start()

        // A failed topic subscription is reported and does not stop startup.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("new_playlists")
            FirebaseMessaging.getInstance().subscribeToTopic("news")
        } catch (e: Exception) {
            ErrorReporter.reportError(e, false)
        }

        if (DebugFlags.isDebug) {
            FirebaseMessaging.getInstance().subscribeToTopic("test")
        }

        // Converted to pixels once here; the fields' starting values are these dp numbers.
        lyricsTopOffset = UiUtils.dpToPx(this, 11)
        pagePadding = UiUtils.dpToPx(this, 16)
        collapsedPeekHeight = UiUtils.dpToPx(this, 50)
        cacheLimit = UiUtils.dpToPx(this, 66)

        ContextHolder.init(this)

        BaseApplication.mainActivity = this

        // Both SessionCache slots are emptied for the new activity instance.
        SessionCache.primary = null
        SessionCache.secondary = null

        MobileAds.initialize(this, AdsInitListener(this))
        // actionController is the same AdEngine object as playerEngine; the remote config reaches
        // it through this name.
        actionController = playerEngine

        initialized2 = true

        // Pip is switched on automatically when the device supports it and Checks.isPipBlocked
        // does not block it; nothing here switches it off.
        if (!Options.pip) {
            if (!Checks.isPipBlocked(this) && BottomSheetUtils.supportsPip()) {
                Options.pip = true
            }
        }

        // On a normal start, Startup.run runs only when the player service is not already running,
        // and the foreground or pending-resume state is copied from BaseApplication. With pip on
        // and a live service, the controller syncs one second later. A recreated activity always
        // runs Startup, and the flag is reset below for the next start.
        if (!BaseApplication.isRecreating) {
            if (!ServiceState.isRunning()) {
                Startup.run()
            }

            if (BaseApplication.isVisible) {
                appInForeground = true
            } else if (BaseApplication.isStarted) {
                BaseApplication.resumePending = true
            }

            if (Options.pip) {
                PlayerService.instance?.let { service ->
                    mainHandler.postDelayed(
                        { PlaybackController.syncState() },
                        1000L
                    )
                }
            }
        } else {
            Startup.run()
        }

        BaseApplication.isRecreating = false

        // Volume keys adjust the music stream while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
        isSessionActive = true
        setContentView(R.layout.main_activity)

        val window = this.window
        // On API 28+ CutoutCompat edits a copy of the window attributes, which has to be assigned
        // back to window.attributes to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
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
        // The cast requires the layout to give the slide panel a
        // TouchInterceptorBottomSheetBehavior; any other behavior throws ClassCastException at
        // start.
        bottomSheetBehavior =
            bottomSheetView?.let { BottomSheetBehavior.from(it) as TouchInterceptorBottomSheetBehavior<View> }
        bottomSheetBehavior?.touchInterceptor = SheetTouchInterceptor(this)
        // Dragging stays off until displayTrack shows a real track.
        bottomSheetBehavior?.isDraggable = false
        bottomSheetView?.setOnClickListener(MainClickListener(this, 20))

        val pager = findViewById<ViewPager2>(R.id.ma_view_pager)
        MainPages.viewPager = pager
        // Swiping between the main tabs is off, so pages change only through tab selection.
        pager?.isUserInputEnabled = false
        val pageChangeCallback = PageChangeCallback(this, 1)
        MainPages.pageCallback = pageChangeCallback
        MainPages.viewPager?.registerOnPageChangeCallback(pageChangeCallback)
        MainPages.adapter = PagesAdapter(this)
        // One empty HostFragment per MainTabs entry, with its title and icon added to parallel
        // lists, so index i of each list describes tab i.
        for (page in MainTabs.tabs) {
            val fragment = HostFragment()
            MainPages.adapter?.let { adapter ->
                adapter.fragments.add(fragment)
                adapter.titles.add(page.titleRes)
                adapter.icons.add(page.iconRes)
            }
        }
        // ViewPager2 keeps up to four pages alive on each side of the current one.
        MainPages.viewPager?.offscreenPageLimit = 4
        MainPages.viewPager?.adapter = MainPages.adapter

        // Setup Tab Layout
        val tabLayout = findViewById<TabLayout>(R.id.ma_tabs)
        MainPages.tabLayout = tabLayout
        if (tabLayout != null) {
            MainPages.viewPager?.let { vp ->
                TabLayoutMediator(tabLayout, vp, TabTitleStrategy(this)).attach()
            }
        }

        appBar = findViewById(R.id.ma_app_bar_layout)
        toolbar = findViewById(R.id.ma_toolbar)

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
        youtubeBranding = findViewById(R.id.pv_youtube_branding)
        hearthisBranding = findViewById(R.id.pv_hearthis_branding)
        findSimilarButton = findViewById(R.id.pv_find_similar)
        // similarSongsButton is the same view as findSimilarButton. Several fields below are
        // aliases in the same way (headerText, detailsText, coverFrame, sidePanel, playerGroup,
        // backgroundArtView, playlistPager), so either name reaches one view.
        similarSongsButton = findSimilarButton

        findSimilarButton?.setOnClickListener(MainClickListener(this, 25))
        artistText = findViewById(R.id.pv_go_to_artist)
        artistText?.setOnClickListener(MainClickListener(this, 26))
        gptMagicButton = findViewById(R.id.pv_gpt_magic)
        gptMagicButton?.setOnClickListener(SimpleClickListener(2))

        val playlistRadar = findViewById<TextView>(R.id.pv_playlist_radar)
        playlistRadar.setOnClickListener(MainClickListener(this, 27))
        playlistRadar.text = if (Options.playlistRadarOpened) getString(R.string.playlist_radar) else getString(R.string.youtube_playlists_with_this_song)
        playlistRadarButton = playlistRadar
        artistNameText = findViewById(R.id.pv_artist)
        artistNameText?.enableMarquee()
        youtubeBranding?.setOnClickListener(MainClickListener(this, 28))
        titleDetailsText = findViewById(R.id.pv_title_details)
        headerText = titleDetailsText
        titleDetailsText?.enableMarquee()
        artistDetailsView = findViewById(R.id.pv_artist_details)
        detailsText = artistDetailsView
        artistDetailsView?.enableMarquee()
        controlsLayout = findViewById(R.id.pv_details_middle_panel)
        contentLayout = findViewById(R.id.pv_yt_player_holder_player_bar)
        fragmentContainer = findViewById(R.id.pv_yt_player_player_view_coverart)
        coverFrame = fragmentContainer
        // pipContainer is the single floating player view that attachFloatingPlayer moves between
        // containers. The video surface's holder callbacks go to PlayerService.videoSurface.
        pipContainer = findViewById(R.id.floating_player_view_container)
        findViewById<android.view.SurfaceView>(R.id.fpv_exo_player_view).holder.addCallback(PlayerService.videoSurface)
        leftPanel = findViewById(R.id.pv_yt_player_holder_player_view_middle_row)
        sidePanel = leftPanel
        fullscreenHolder = findViewById(R.id.ma_yt_player_holder_fullscreen)
        playerGroup = fullscreenHolder
        contentContainer = findViewById(R.id.ps_yt_player_holder_pocket_screen)
        pocketScreenIcon = findViewById(R.id.pv_pocket_screen)
        queueIcon = findViewById(R.id.pv_queue)
        gradientBorderLayout = findViewById(R.id.pv_lyrics)
        fullscreenExpandIcon = findViewById(R.id.pv_expanded_fullscreen)
        moreIcon = findViewById(R.id.pv_more)
        equalizerIcon = findViewById(R.id.pv_equalizer)
        speedIcon = findViewById(R.id.pv_speed)
        emptyView = findViewById(R.id.player_view)
        shuffleIcon = findViewById(R.id.pv_shuffle)
        adFreeButton = findViewById(R.id.pv_ad_free)
        previousTrackButton = findViewById(R.id.pv_previous)
        fab = findViewById(R.id.pv_play_pause)
        playPauseProgress = findViewById(R.id.pv_play_pause_round_progress)
        nextTrackButton = findViewById(R.id.pv_next)
        repeatModeIcon = findViewById(R.id.pv_repeat)
        seekBar = findViewById(R.id.pv_progress)
        positionText = findViewById(R.id.pv_position)
        durationView = findViewById(R.id.pv_duration)
        likeIcon = findViewById(R.id.pv_like)

        splitScreenIcon = findViewById(R.id.pv_split_screen)
        splitScreenIcon?.setOnClickListener(SimpleClickListener(0))
        backgroundBlurImage = findViewById(R.id.pv_background_blur_image)
        backgroundArtView = backgroundBlurImage
        // The cover pager starts with a CoverArtAdapter over an empty Track until setPlaylist puts
        // a PlaylistPagerAdapter in its place.
        viewPager = findViewById<ViewPager2>(R.id.pv_swipe_coverart)?.apply {
            adapter = CoverArtAdapter(this@MainActivity, Track())
        }
        playlistPager = viewPager

        val coverPageCallback = PageChangeCallback(this@MainActivity, 0)
        pagerAdapter = coverPageCallback
        this@MainActivity.viewPager?.registerOnPageChangeCallback(coverPageCallback)

        downloadProgress = findViewById(R.id.pv_download_progress)
        downloadButton = findViewById(R.id.pv_download)
        downloadButton?.setOnClickListener(MainClickListener(this, 3))

        likeIcon?.setOnClickListener(MainClickListener(this, 4))
        shareView = findViewById(R.id.pv_share)
        shareView?.setOnClickListener(MainClickListener(this, 5))

        findViewById<View>(R.id.pv_playback_control)
            .setOnClickListener(SimpleClickListener(
                1
            )
            )

        val navView = findViewById<NavigationView>(R.id.ma_navigation)

        val navHeader = navView.getHeaderView(0)

        Glide.with(this).load(R.drawable.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.empty).centerCrop()
            .into(navHeader.findViewById(R.id.dw_app_icon) as ImageView)
        avatarImage = navHeader.findViewById(R.id.dw_image_avatar) as ImageView
        accountSubtitle = navHeader.findViewById(R.id.drawer_text_email) as TextView
        accountTitle = navHeader.findViewById(R.id.drawer_text_username) as TextView

        navHeader.findViewById<View>(R.id.vh_settings)
            .setOnClickListener(MainClickListener(this, 6))

        // The avatar, email and name share one listener instance.
        val openPremiumCallback = MainClickListener(this, 7)
        this.avatarImage?.setOnClickListener(openPremiumCallback)
        this.accountSubtitle?.setOnClickListener(openPremiumCallback)
        this.accountTitle?.setOnClickListener(openPremiumCallback)

        playButton?.setOnClickListener(MainClickListener(this, 8))
        playButton?.setOnLongClickListener(MainLongClickListener(this, 0))
        queueIcon?.setOnClickListener(MainClickListener(this, 9))
        gradientBorderLayout?.setOnClickListener(MainClickListener(this, 10))
        pocketScreenIcon?.setOnClickListener(MainClickListener(this, 11))
        fullscreenExpandIcon?.setOnClickListener(MainClickListener(this, 12))
        moreIcon?.setOnClickListener(MainClickListener(this, 13))
        equalizerIcon?.setOnClickListener(MainClickListener(this, 14))
        speedIcon?.setOnClickListener(MainClickListener(this, 15))
        seekBar?.run {
            progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
            setOnSeekBarChangeListener(SeekBarListener(this@MainActivity, 0))
        }
        shuffleIcon?.setOnClickListener(MainClickListener(this, 16))
        adFreeButton?.setOnClickListener(MainClickListener(this, 17))
        previousTrackButton?.setOnClickListener(MainClickListener(this, 18))
        fab?.setOnClickListener(MainClickListener(this, 19))
        nextTrackButton?.setOnClickListener(MainClickListener(this, 21))
        repeatModeIcon?.setOnClickListener(MainClickListener(this, 22))

        updateShuffleButton()
        updateRepeatButton()

        // Drawer setup
        drawerLayout = findViewById(R.id.ma_drawer)
        toolbar?.let {
            drawerToggle = DrawerToggle(this, it, drawerLayout)
        }
        drawerLayout?.setDrawerListener(drawerToggle)
        drawerToggle?.syncState()

        val navigationView = findViewById<NavigationView>(R.id.ma_navigation)
        navigationView.setNavigationItemSelectedListener(this)
        val menu = navigationView.menu
        // These four drawer entries are hidden on every start, whatever the menu resource
        // declares.
        val menuItems = arrayOf(
            menu.findItem(R.id.md_download),
            menu.findItem(R.id.md_how_to_download),
            menu.findItem(R.id.md_import_youtube_playlists),
            menu.findItem(R.id.md_download_dropbox)
        )
        for (item in menuItems) {
            item?.isVisible = false
        }

        // The actions match the PendingIntents that startPictureInPicture gives the
        // picture-in-picture buttons. RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from
        // within the app.
        val intentFilter = IntentFilter()
        intentFilter.addAction("prev")
        intentFilter.addAction("next")
        intentFilter.addAction("play_pause")
        ReceiverCompat.register(
            this, Receivers.mediaButtonReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Both receivers registered here are unregistered in onDestroy.
        val systemDialogFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        ReceiverCompat.register(
            this, Receivers.systemDialogReceiver, systemDialogFilter, ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Rate prompt
        if (!Options.noRatePrompt) {
            // Each start counts toward the rate prompt. It shows once executionCount reaches
            // executionCountFactor × 5 and executionCountFactor × 2 days (172800000 ms per unit)
            // have passed since Options.startUsing, outside debug builds. A factor of 1, for
            // example, needs 5 starts and 2 days.
            Options.executionCount++

            if (Options.executionCount >= Options.executionCountFactor * 5 && System.currentTimeMillis() >= Options.startUsing + Options.executionCountFactor * (1000 * 60 * 60 * 24 * 2) && !DebugFlags.isDebug) {
                BaseApplication.mainActivity?.let { activity ->
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        RateDialogFragment().showDialog(activity, "")
                    }
                }
            }
        }

        // RootLayoutListener is called on layout passes of the window's root view, reached through
        // adFreeButton.
        adFreeButton?.rootView?.let { rootView ->
            rootView.viewTreeObserver?.addOnGlobalLayoutListener(RootLayoutListener(
                rootView, this
            ))
        }

        // With no active network at start, ConnectionRunnable(false, 1) runs on the UI thread when
        // the player container is bound, and the Offline tab is selected with SetPageTask(2).
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm?.activeNetworkInfo == null) {
            BaseApplication.mainActivity?.let { activity ->
                if (!activity.isDestroyed && !activity.isFinishing && activity.playerContainer != null) {
                    activity.runOnUiThread(ConnectionRunnable(false, 1))
                }
            }
            mainHandler.post { MainPages.selectTab(R.string.offline_c_application); SetPageTask(2).run() }
        }

        // A shared link, text or file that starts the app is routed, once its screen is laid out, as one that comes to it running.
        if (bundle == null) window.decorView.post { IntentRouter.route(this) }
        handleIntent()

        // Options.lastUsing records the time of this start.
        Options.lastUsing = System.currentTimeMillis()

        if (DebugFlags.isDebug) {
            PushSdk.getInstance().debug.logLevel = LogLevel.VERBOSE
        }

        // The push SDK starts with the app id from AppConfig; in debug builds its log level was
        // raised just before.
        PushSdk.getInstance().initWithContext(this, AppConfig.pushAppId.value)

        // Set after the earlier isDebug checks in this method, so those keep their previous value
        // on this start; later menu and rate checks see the new value.
        if (BuildChecks.isTestDevice()) {
            DebugFlags.isDebug = true
        }

        // With media read access, MainRunnable variant 5 runs 9 s after start.
        if (Checks.canReadMedia(this)) {
            mainHandler.postDelayed(MainRunnable(this, 5), 9000)
        }
    }

    var layoutReady: Boolean = false

    val startupFlag: Boolean = false

    var savedPosition: Int = 0

    /**
     * Built from main_menu each time the menu is invalidated, as updateAdFreeState and
     * revokeAccess do. Items are hidden for ad-free users and without a YouTube token, and tester
     * and debug builds show diagnostics. While a search is active, the search icon becomes a close
     * icon, themes hide, and recognition and chat are re-added as always-shown actions with the
     * same ids, so onOptionsItemSelected handles them unchanged.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        menuInflater.inflate(R.menu.main_menu, menu)
        selectedMenuItem = menu.findItem(R.id.mm_switch_account)
        val adFreeItem: MenuItem? = menu.findItem(R.id.mm_go_ad_free)
        if (PurchaseManager.isAdFree() && adFreeItem != null) {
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
        if (DebugFlags.isDebug) {
            MenuUtils.showItems(
                menu,
                arrayOf(R.id.mm_last_exception_trace, R.id.mm_ad_inspector, R.id.mm_osn_id, R.id.mm_fcm_id)
            )
        }
        menu.findItem(R.id.mm_download)
            .setTitle(getString(R.string.download) + ": " + getString(R.string.not_youtube))
        val currentFragment = this.currentFragment
        val searchActive: Boolean =
            currentFragment is PlayerFragment && currentFragment.searchView.isShowing() || SearchOverlay.isOpen
        val searchIcon: Int = if (searchActive) R.drawable.ic_close_24 else R.drawable.ic_search_36
        menu.findItem(R.id.mm_search).setIcon(ContextCompat.getDrawable(this, searchIcon))
        menu.findItem(R.id.mm_themes).setVisible(!searchActive)
        if (searchActive) {
            // While searching, recognition and chat are shown as action icons
            menu.removeItem(R.id.mm_recognition)
            menu.add(0, R.id.mm_recognition, 0, R.string.identify_music)
                .setIcon(R.drawable.ic_mic_18).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menu.removeItem(R.id.mm_chat)
            menu.add(0, R.id.mm_chat, 0, R.string.music_assistant)
                .setIcon(R.drawable.ic_sparkle_18).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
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
     * Releases what onCreate and registerMediaObserver set up: the banners, the floating view, the
     * callbacks posted on both handlers, the pager callbacks, the search handler, the media
     * observer and its thread, and the receivers. The BaseApplication.mainActivity reference is
     * cleared last.
     */
    override fun onDestroy() {
        super.onDestroy()

        BannerAds.admobBanner?.destroy()
        BannerAds.appLovinBanner?.destroy()

        removePipView()

        ViewUtils.removeAllCallbacks(mainHandler)
        ViewUtils.removeAllCallbacks(BaseApplication.mainHandler)

        val pageCallback = MainPages.pageCallback
        if (pageCallback != null) {
            MainPages.viewPager?.unregisterOnPageChangeCallback(pageCallback)
        }

        val pagerAdapter1 = pagerAdapter
        if (pagerAdapter1 != null) {
            viewPager?.unregisterOnPageChangeCallback(pagerAdapter1)
        }

        SearchRepository.handler?.let { ViewUtils.removeAllCallbacks(it) }
        SearchRepository.handler = null

        // The media watcher registerMediaObserver set up goes with this activity.
        mediaObserver?.let { contentResolver.unregisterContentObserver(it) }
        mediaThread?.quitSafely()

        currentFragmentRef = null

        isSessionActive = false
        isResumed = false

        // Both receivers were registered in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(Receivers.mediaButtonReceiver)
        unregisterReceiver(Receivers.systemDialogReceiver)

        BaseApplication.mainActivity = null
    }

    /**
     * Sticky, so it is delivered on registration even when posted earlier. Removing the sticky
     * event stops a second delivery at the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventPurchasesLoaded(unused: PurchasesLoadedEvent) {
        EventBus.getDefault().removeStickyEvent(PurchasesLoadedEvent::class.java)
    }

    /**
     * Decodes the config into lines of "<key> <value>"; unknown keys and lines without a value are
     * skipped. Helpers.configLoaded is set before parsing, and restorePlayerState and
     * updatePlaybackState depend on it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventRemoteConfigLoaded(event: RemoteConfigLoadedEvent) {
        EventBus.getDefault().removeStickyEvent(RemoteConfigLoadedEvent::class.java)

        val config: String = event.config
        val decoded: String = Helpers.decodeConfig(config)
        Helpers.configLoaded = true

        // Each line has the form "<key> <value>"
        for (line in decoded.split("\n").toTypedArray()) {
            val parts: Array<String> = line.split(" ").toTypedArray()
            if (parts.size > 1) {
                val value: String = parts[1]
                var rest = ""
                when (parts[0]) {
                    "aci" -> {
                        // Only when the value is "la" does actionController receive the whole
                        // split line.
                        val engine: AdEngine? = if (parts[1] == "la") actionController else null
                        engine?.applyConfig(parts)
                    }

                    "bkd" -> {
                        // bkd and bky add everything after the key, spaces included, as one entry:
                        // "bkd a b" adds "a b". bui and byi below add only the first word after
                        // the key.
                        val current: Set<String> = ItemValidator.bkdValues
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
                        // One value sets two flags: 1 turns notifications on, 2 turns auto play
                        // on, and any other value clears both.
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

    /** Leaving picture-in-picture brings the pages and the player back, as Back does in it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPipClosed(unused: PipClosedEvent) = restoreFromPip()

    /**
     * Refreshes the list page made last (fragmentRef) through RefreshListJob when it is usable,
     * and then the shown page when that is a different one.
     */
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
                    RefreshListJob(fragment),
                    3
                )
            }
        }
        refreshAfterHistoryCleared()
    }

    /**
     * setIntent comes first, so IntentRouter, handleIntent and the next onResume read this intent
     * rather than the one the activity started with.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(intent)

        IntentRouter.route(this)

        handleIntent()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        // The Offline tab's pages (Options.localPageIndex, as createLocalPage reads it): tracks, folders, artists, albums.
        val localPage = when (id) { R.id.mm_offline_tracks -> 0; R.id.mm_offline_folders -> 2; R.id.mm_offline_artists -> 3; R.id.mm_offline_albums -> 4; else -> -1 }
        // An Offline page item stores the page and selects the tab after the current work; none of
        // the branches below matches its id.
        if (localPage >= 0) {
            Options.localPageIndex = localPage
            mainHandler.post { MainPages.selectTab(R.string.offline_c_application); SetPageTask(2).run() }
        }
        if (id == R.id.mm_search) {
            SearchController.startSearch(null, "")
        } else if (id == R.id.mn_add_to_playlist) {
            // When a live list page exists it is used, and handled is set even if the page is not
            // usable and no task launches. Only without a page does the dialog for the current
            // track open.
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
                            AddToPlaylistTask(this, fragment),
                            2
                        )
                    }
                    handled = true
                }
            }

            if (!handled) addTrackToPlaylist(PlaybackController.currentTrack())
        } else if (id == R.id.mm_edit_tags) {
            startActivity(Intent(this, TagEditorActivity::class.java))
        } else if (id == R.id.mm_download) {
            openDownload()
        } else if (id == R.id.mm_how_to_download) {
            showHowToDownload()
        } else if (id == R.id.mm_last_exception_trace) {
            val lastErrorMessage: String? = ErrorReporter.lastErrorMessage
            if (lastErrorMessage == null || !lastErrorMessage.isBlank()) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Last exception trace"
                )
                intent.putExtra(Intent.EXTRA_TEXT, lastErrorMessage)
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
            }
        } else if (id == R.id.mm_share_all_playlists) {
            Analytics.launch(
                Analytics.scopeOf(this),
                Dispatchers.IO,
                0,
                ShareAllPlaylistsTask(this),
                2
            )
        } else if (id == R.id.mm_go_ad_free) {
            BillingAppUtils.launchPurchase(this, "menu", true, false)
        } else if (id == R.id.mm_recognition) {
            identifyTrack()
        } else if (id == R.id.mm_themes) {
            openThemes()
        } else if (id == R.id.mm_music_alarm) {
            PermissionUtils.requestPermission(this, PermissionCallback(this, 5), 2)
        } else if (id == R.id.mm_equalizer) {
            if (PlaybackController.isYouTubeTrack()) {
                ToastUtils.showToast(this, R.string.eq_works_for_non_youtube_only, Toast.LENGTH_SHORT)
            }

            startActivity(Intent(this, EqActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
        } else if (id == R.id.mm_sleep_timer) {
            openSleepTimer()
        } else if (id == R.id.mm_import_youtube_playlists) {
            checkYouTubeImport()
        } else if (id == R.id.mm_chat) {
            this.openChat("", "")
        } else if (id == R.id.mm_rate) {
            val rateDialog = RateDialogFragment()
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
            CommonHelpers.shareTrack(PlaybackController.currentTrack())
        } else if (id == R.id.mm_settings) {
            openSettings()
        } else if (id == R.id.mm_multi_view) {
            SearchRepository.openMultiView()
        } else if (id == R.id.mm_copyright_information) {
            ToastUtils.showCopyrightInfo(this)
        } else if (id == R.id.mm_dropbox_downloader) {
            this.linkDropbox()
        } else if (id == R.id.mm_remove_youtube_playlists_access) {
            if (!authToken.isNullOrBlank()) {
                // The negative button, labelled remove access, revokes; the positive button only
                // dismisses the dialog.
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
            if (DebugFlags.isDebug) {
                MobileAds.openDebugMenu(
                    this, ApiUrls.setting("ad_unit_id")
                )
            }
        } else if (id == R.id.mm_osn_id) {
            if (DebugFlags.isDebug) {
                val subscriptionId: String? = OneSignal.User.pushSubscription.id
                val subject: String? = getString(R.string.osn_id)
                if (subscriptionId == null || !subscriptionId.isBlank()) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        if (subject != null && !subject.isBlank()) subject else ""
                    )
                    intent.putExtra(Intent.EXTRA_TEXT, subscriptionId)
                    startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
                }
                getString(R.string.osn_id)
            }
        } else if (id == R.id.mm_fcm_id) {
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
        // rethrowing and leaves interactive false.
        val powerManager: PowerManager? = getSystemService(POWER_SERVICE) as PowerManager?

        var interactive: Boolean = false
        if (powerManager != null) {
            try {
                interactive = powerManager.isInteractive
            } catch (e: Exception) {
                ErrorReporter.reportError(e, false)
            }
        }

        // The screen is off (or its state is unknown)
        if (!interactive) {
            showPowerSaverNotification()
        }

        super.onPause()

        BannerAds.admobBanner?.pause()
        BannerAds.appLovinBanner?.pause()

        IronSource.onPause(this)

        // While isResumed is false, displayTrack and showPlayerPanel return early, until onResume
        // sets it again.
        isResumed = false

        OrientationListenerHolder.listener.value.disable()

        // While appInForeground is not set, the overlay is hidden on pause.
        if (!appInForeground) {
            stopPictureInPicture()
        }
    }

    /**
     * Leaving picture-in-picture shows the pages again, runs exitPip and posts PipClosedEvent,
     * which this activity handles with restoreFromPip while registered.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (!isInPictureInPictureMode) {
            MainPages.viewPager?.visibility = View.VISIBLE

            exitPip()

            val pipClosedEvent = PipClosedEvent()
            EventBus.getDefault().post(pipClosedEvent)
        } else {
            Analytics.enterPip()
        }
    }

    /**
     * Records the result time on AdEngine, then acts only when AdState is ready. A full grant runs
     * PermissionUtils.onGranted. A denial records the request code and, for a code with a
     * rationale, either shows the rationale dialog, when the denial came within 500 ms of the
     * request, or asks again on API 23+.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AdEngine.permissionResultTime = System.currentTimeMillis()
        if (AdState.isReady() && permissions.isNotEmpty()) {
            val onGranted = PermissionUtils.onGranted
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                onGranted.invoke()
                return
            }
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
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    }

    var lastUpdateTime: Long = 0
    var leftPanel2: ViewGroup? = null
    var contentPanel: View? = null
    var logo: ImageView? = null
    var progressBar2: ProgressBar? = null
    var titleTextView: TextView? = null
    var artistTextView: TextView? = null
    var elapsedTextView: TextView? = null

    @Volatile
    var isBusy: Boolean = false

    /**
     * A step waiting for the write-settings permission. onResume on API 23+ runs it once and
     * clears it, whether or not the permission was granted.
     */
    var pendingAction: (() -> Unit)? = null
    var isFullscreen = false
    var winParams: WindowManager.LayoutParams? = null
    var isDeviceLocked = false

    @Volatile
    @set:JvmName("setIsActive")
    var isActive: Boolean = false

    var isUsing = false
    var circleText: TextView? = null
    var isStatusRequested = false
    var launchPending = false
    var isRepeating = false
    @set:JvmName("setIsInitialized")
    var isInitialized: Boolean = false
    var isActiv: Boolean = false
    val isFullscreenRequested get() = fullscreenRequested

    val isAppInForeground get() = appInForeground

    var targetBrightness: Float = 0f

    @Volatile
    var currentTrackName: String? = null

    val isDebugBuild: Boolean = false

    // Length of the ad-free period, counted from lastUpdateTime
    val startTime: Long get() = adInterval

    val engine get() = playerEngine
    var pendingCount: Int = 0

    /**
     * Work on return runs in this order: ads and the base resume, then the banners and IronSource
     * resume, isResumed so displayTrack works again, a Dropbox sign-in result, the orientation
     * listener, exitPip, a service restart when needed, the ad timer, the portrait unlock, a track
     * check, extras from push links, the sheet for YouTube video, and last a pending
     * write-settings step or a queued picture-in-picture entry.
     */
    override fun onResume() {
        ads.get(this)

        try {
            // An IllegalArgumentException from the base resume is reported as AtResumeException
            // with the original's details, and the resume goes on.
            super.onResume()
        } catch (e: IllegalArgumentException) {
            ErrorReporter.reportError(
                AtResumeException(), true,
                ErrorReporter.buildErrorValues(e, true)
            )
        }

        AdOverlay.view?.visibility = View.VISIBLE

        BannerAds.admobBanner?.resume()

        BannerAds.appLovinBanner?.resume()

        IronSource.onResume(this)

        isResumed = true
        // Back from Dropbox's sign-in: the credential it gave is kept and the folder is shown.
        if (isLinkingDropbox) {
            isLinkingDropbox = false
            Auth.getDbxCredential()?.let {
                Options.dropbox = DbxCredential.Writer.writeToString(it)
                linkDropbox()
            }
        }
        val orientationListener = OrientationListenerHolder.orientationListener
        if (orientationListener.value.canDetectOrientation()) {
            orientationListener.value.enable()
        }

        exitPip()

        // Under PlayerLock.lock, a PlayerService flagged needsRestart has the flag cleared, and
        // ResumeTask goes to the front of the main queue. updatePlaybackState follows after 300
        // ms, or after 200 ms when neither appInForeground nor a fullscreen request is set.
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
                    val activity = BaseApplication.mainActivity
                    if (activity != null && activity.isAppInForeground) {
                        BaseApplication.mainActivity?.mainHandler?.postDelayed({ updatePlaybackState() }, 300L)
                    } else {
                        val current = BaseApplication.mainActivity
                        if (current != null && current.isFullscreenRequested) {
                            current.mainHandler.postDelayed({ current.updatePlaybackState() }, 300L)
                        } else if (current != null) {
                            current.mainHandler.postDelayed({ current.updatePlaybackState() }, 200L)
                        }
                    }
                }
            }
        }

        // timeLeft stays 0 while lastUpdateTime is 0 and for purchasers, so only a lapsed timer
        // (below 0) restarts the cycle. With lastUpdateTime T and adInterval 480000, timeLeft
        // drops below 0 from T + 480001 ms on; lastUpdateTime is then reset, and the engine is
        // resumed or started.
        var timeLeft = 0L
        if (lastUpdateTime > 0) {
            if (!PurchaseManager.hasValidPurchase()) {
                // Remaining ad-free time in milliseconds
                timeLeft = lastUpdateTime + this.startTime - System.currentTimeMillis()
            } else {
                // Valid purchase - unlimited access
                timeLeft = 0
            }
        }
        if (timeLeft < 0) {
            lastUpdateTime = System.currentTimeMillis()
            isInitialized = true
            var hasPlaylist = false
            if (PlaybackController.isVideoActive()) {
                hasPlaylist = PlaybackController.isPaused
                if (hasPlaylist) {
                    AdEngine.resumeOnStart = hasPlaylist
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
                Analytics.launch(scope, Dispatchers.Main, 0, { launchPlayback(this, this@MainActivity) }, 2)
            } else {
                updateAdFreeState()
            }
        } else if (isActiv) {
            isActiv = false
            if (isActive) {
                startPlayerService()
            }
        } else if (BaseApplication.isLoggedIn) {
            val application = BaseApplication.appContext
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

        // Ends the portrait lock that requestPortrait set; orientation follows the sensor again.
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

        if (Options.playlistPosition != -1) {
            val event = PlaylistPositionEvent()
            EventBus.getDefault().post(event)
        }

        // Only scroll if ViewPager isn't already on the target position
        if (Options.playlistPosition > 0) {
            if (viewPager == null || viewPager!!.currentItem != Options.playlistPosition) {
                viewPager?.setCurrentItem(Options.playlistPosition, false)
            }
        }

        // A collapsed sheet re-syncs the controller and then shows the floating player in pip
        // mode, or places the player panel otherwise.
        if (isBottomSheetCollapsed()) {
            PlaybackController.syncState()

            updatePlayerLayout(true)

            if (Options.pip) {
                showFloatingPlayer()
            } else {
                showPlayerPanel(true)
            }
        }

        // Push and deep-link extras are tried in a fixed order, and at most one is opened per
        // resume; consumeExtra clears the one it opens so a later resume skips it.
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
        // Applies only to a YouTube video track, and only while the sheet's peek height is 0.
        if (sheet != null &&
            sheet.peekHeight == 0 &&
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
                Analytics.launch(scope, Dispatchers.IO, 0, ScreenCoroutine(2), 2)
            }
        }

        // With a bound playerContainer, MainActivityTask 2 runs 15 s after every resume.
        if (playerContainer != null) {
            mainHandler.postDelayed(MainActivityTask(this, 2), 15000L)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val action = pendingAction
            if (action != null) {
                action.invoke()
            }
            pendingAction = null
        }

        // Set by updatePlayState for a radio stream in the background. It is reset before use, so
        // a later resume does not enter picture-in-picture again.
        if (getIntent().getBooleanExtra("activatePipOnResume", false)) {
            getIntent().putExtra("activatePipOnResume", false)
            enterPipMode()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * EventBus registration lasts from onStart to onStop. Sticky config, purchase and history
     * events posted in the meantime are delivered when it registers.
     */
    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)
    }

    /**
     * Repeats onPause's screen-off check. It then refreshes the player UI through RefreshTask,
     * unregisters from EventBus, unbinds the service and launches StopCoroutine on IO before
     * super.onStop.
     */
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
        val activity = BaseApplication.mainActivity
        if (activity != null && !activity.isDestroyed && !activity.isFinishing && activity.playerContainer != null) {
            activity.runOnUiThread(RefreshTask(true, 1))
        }
        EventBus.getDefault().unregister(this)
        ServiceHelper.unbind(this)

        val scope = Analytics.lifecycleScope(this)
        Analytics.launch(
            scope,
            Dispatchers.IO,
            0,
            StopCoroutine(this),
            2
        )
        super.onStop()
    }

    /**
     * The system calls this when the user leaves through home or recents; enterPipMode then tries
     * picture-in-picture, gated by shouldEnterPip.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        enterPipMode()
    }

    /**
     * Moves the single pipContainer view into container. A View can have only one parent, so the
     * view is first removed from any cover page frame and known panel, and from whatever else
     * holds it. It is then sized and positioned for the target: the cover box, fullscreen, or any
     * other panel.
     */
    fun attachFloatingPlayer(container: ViewGroup?) {
        // Without a container, and in audio-only mode, nothing is moved; without pip, only into fullscreen and back.
        if (!Options.pip && container !== fullscreenHolder && pipContainer?.parent !== fullscreenHolder || pipContainer == null) return
        if (PlaybackController.isAudioMode() && !PlaybackController.isVideoMode()) return
        val allPanels = listOf<ViewGroup?>(
            contentLayout, fragmentContainer,
            leftPanel, fullscreenHolder, leftPanel2
        )

        val allPanelsWithPip = allPanels + container

        if (pipContainer != null) {
            pipContainer!!.visibility = View.VISIBLE
        }
        // When container already holds the player, no reparenting happens, and only the sizing
        // below runs.
        if (container != null
            && container.findViewById<View?>(R.id.floating_player_view_container) == null
            && pipContainer != null
        ) {
            // 1. Remove floating player from ViewPager2 items
            val childCount: Int = viewPager?.childCount ?: 0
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
                // A parent outside the lists above is cleared here too, since addView on a view
                // that still has a parent throws IllegalStateException.
                val oldParent = pipContainer!!.getParent()
                if (oldParent is ViewGroup) {
                    oldParent.removeView(pipContainer)
                }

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
        // Cover box: fullscreen hides, drag touch listeners go onto the player view and the cast
        // layout, and the player is sized to the page width minus padding at the configured aspect
        // ratio.
        if (container === fragmentContainer) {
            fullscreenHolder?.setVisibility(View.GONE)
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
                // Example: a 1080 px pager with pagePadding 16 gives 1048. With a 16/9 ratio the
                // height is 1048 / 1.7778 + 0.5 = 590.0, truncated to 590. The added 0.5 makes
                // truncation round to the nearest integer.
                var finalVideoWidth = viewPager?.width ?: 0

                // Subtract paddings (LEFT + RIGHT)
                if (finalVideoWidth > 0) {
                    finalVideoWidth -= pagePadding * 2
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
                pipContainer?.setX(pagePadding.toFloat())
            }
        } else if (container === fullscreenHolder) {
            // Fullscreen shows the holder, removes both drag listeners and sets X to 0.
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
            // Any other container hides fullscreen and sets X to 0.
            if (fullscreenHolder != null) {
                fullscreenHolder!!.setVisibility(View.GONE)
            }
            // OTHER (List/Content): Center it
            pipContainer?.setX(0f)
        }
    }

    /**
     * Places the floating player and loads the remote config if it has not arrived. Non-audio
     * playback that is not paused and has no streams stops here with a notice.
     */
    fun updatePlaybackState() {
        updatePipLayout()

        if (!Helpers.configLoaded) {
            ConfigLoader.load(applicationContext)
        }

        if (!PlaybackController.isAudioMode() && !PlayerUtils.hasStreams(this, false)) {
            if (!PlaybackController.isPaused) {
                PlayerUtils.showNoStreams(this)
                return
            }
        }

        setPlayIcon(if (PlaybackController.isPaused) R.drawable.ic_play_24 else R.drawable.ic_pause_24)

        // While paused, the lock-screen window flags are cleared (separate calls on API 27+),
        // AppHelpers.initialized is set, and the notification permission may be asked for. While
        // playing, only AppHelpers.initialized is cleared.
        val paused = PlaybackController.isPaused
        if (paused) {
            AppHelpers.initialized = (true)

            // Clear the lock screen window flags of the main activity
            val activity = BaseApplication.mainActivity
            if (activity != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                    WindowFlags.clearShowWhenLocked(activity)
                    WindowFlags.clearTurnScreenOn(activity)
                } else {
                    activity.getWindow().clearFlags(
                        android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                                android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                                android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    )
                }
            }

            requestNotificationPermission()
        } else {
            AppHelpers.initialized = (false)
        }

        // Binds the controller to this activity, then redraws the cover over a collapsed sheet in
        // pip mode.
        PlaybackController.bindActivity(this)

        if (Options.pip && isBottomSheetCollapsed()) {
            updateCoverArt(paused)
        }
    }

    /**
     * With a video active or in video mode, the player goes into the side panel for queue or
     * lyrics, or into the cover box otherwise, and updateCoverArt(false) redraws the cover.
     * updatePlayerLayout(true) runs in either case.
     */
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

    /**
     * Also skipped while the controller's panel is locked or a live LyricsActivity is in front.
     * Only a video item is moved, to playerPanelBounds with the flag passed on as isCompact.
     */
    fun showPlayerPanel(skipExpandCheck: Boolean) {
        // Not while in pip mode, in background, fullscreen or with the drawer open
        if (Options.pip || !isResumed || isFullscreenRequested
        ) return
        val drawer = drawerLayout
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                return
            }
        }
        if (PlaybackController.isPanelLocked) return
        val lyrics = lyricsActivity
        if (lyrics != null && !lyrics.isDestroyed && !lyrics.isFinishing) {
            if (lyricsActivity?.isForeground == true) return
        }

        if (PlaybackController.currentItem().isVideo()) {
            PlaybackController.movePlayer(playerPanelBounds(skipExpandCheck), 0.0f, true)
        }
    }

    fun expandSlidePanel() {
        //set hasBottomPadding=true, so that the onTransparency method in fragments
        //do not set back the padding bottom to 0
        hasBottomPadding = true
        // Clearing initialized undoes showMiniPlayerPeek's collapsed state, and the peek goes back
        // to the mini-player height, with the banner added for free users.
        initialized = false
        if (miniPlayerLayout != null) {
            miniPlayerLayout!!.visibility = View.VISIBLE
        }
        showPlayerPanel(false)
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior!!.peekHeight = getBottomSheetPeekHeight()
        }
    }

    /**
     * Requires device support, isBusy false, Options.pip and a pipContainer. When the controller
     * is not paused, PlayerService.session must also be playing. A video must then be active and
     * the screen on; a failed screen check is reported and gives false.
     */
    fun shouldEnterPip(): Boolean {
        var result = false
        if (BottomSheetUtils.supportsPip() &&
            !isBusy &&
            Options.pip &&
            pipContainer != null
        ) {
            if (!PlaybackController.isPaused) {
                val session = PlayerService.session
                if (session == null || !session.isPlaying) {
                    return result
                }
            }

            if (PlaybackController.isVideoActive()) {
                val powerManager = getSystemService(POWER_SERVICE) as PowerManager?
                if (powerManager != null) {
                    try {
                        if (powerManager.isInteractive) {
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
        // The purchase and running checks are repeated under the engine's monitor, so two calls
        // here cannot both start it. startCount counts the starts, and currentIndex resets to -1
        // before start.
        synchronized(engine) {
            // Re-check inside synchronized block
            if (!PurchaseManager.hasValidPurchase() && !engine.isRunning()) {
                engine.startCount++
                engine.reset()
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

    fun setSlidePanel(slidePanel: View?) {
        this.bottomSheetView = slidePanel
    }

    override fun setTitle(resId: Int) {
        val title = getString(R.string.radio)
        if (toolbar != null) {
            toolbar!!.setTitle(title)
        }
    }

    /**
     * Runs on API 33+ once per activity instance (isRepeating), after more than 4 starts, and only
     * if the rationale was never asked. A granted permission resets the denial counters.
     * Otherwise, unless PermissionFlags.suppressed is set, a promo dialog offers the system
     * request.
     */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isRepeating) {
            val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            val launchCount = Options.executionCount

            if (launchCount > 4) {
                isRepeating = true
                if (!Options.notificationsRationaleAsked) {
                    if (PermissionUtils.hasPermissions(this, permissions)) {
                        Options.notificationsDeniedTimes = 0
                        Options.notificationsLastTimeAsked = 0L
                    } else {

                        if (PermissionFlags.suppressed) return
                        Analytics.showDialog(
                            ConfirmDialog(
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

    var loadingSpinner: ProgressBar? = null
    @Volatile
    var authToken: String? = null

    // region Authentication

    /**
     * Clears the current Google authentication token.
     *
     * This method:
     * 1. Checks if an auth token exists
     * 2. Sets isPaused flag to true
     * 3. Removes the token via Google's authentication utility
     * 4. Clears local token reference
     * 5. Posts a follow-up task to the main thread
     *
     * Any [GoogleAuthException] or [IOException] during token removal is reported
     * via [ErrorReporter].
     *
     * @see GoogleTokens.clearToken
     */
    fun clearAuthToken() {
        if (!StringUtils.isEmpty(authToken)) {
            isPaused = true
            try {
                GoogleTokens.clearToken(this, authToken.orEmpty())
                authToken = ""
            } catch (e: GoogleAuthException) {
                ErrorReporter.reportError(e, false)
            } catch (e: IOException) {
                ErrorReporter.reportError(e, false)
            }
            mainHandler.post(MainActivityTask(this, 8))
        }
    }
    // endregion Authentication

    /** Reference to the Picture-in-Picture container view */
    var pipContainer: FrameLayout? = null

    /**
     * Removes the Picture-in-Picture container view from its parent.
     *
     * Only runs when PiP is enabled in the options and playback is in
     * PiP or floating mode.
     */
    fun removePipView() {
        if ((PlaybackController.isPipActive || PlaybackController.isFloatingActive) && Options.pip) {
            if (pipContainer != null) {
                val parent = pipContainer?.parent
                if (parent is ViewGroup) parent.removeView(pipContainer)
                // With pipContainer null, attachFloatingPlayer returns at its first check from
                // then on.
                pipContainer = null
            }
        }
    }

    fun onClickDrawNav() {
        drawerLayout?.closeDrawers()
    }

    /**
     * Displays the set alarm dialog for a track.
     *
     * Shows a dialog with options to:
     * - Set as alarm sound
     * - Set an alarm
     *
     * @param track The track to set as alarm sound
     */
    fun showSetAlarmDialog(track: Track) {
        collapseBottomSheet()
        val alarmOptions = arrayOf(
            R.string.set_as_alarm_sound, R.string.set_alarm
        )
        var trackArg: Track = track
        // On Android 10+ a track left pending by the media file deleter takes precedence
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val pendingTrack = MediaFileDeleter.pendingTrack
            if (pendingTrack != null) {
                MediaFileDeleter.pendingTrack = null
                trackArg = pendingTrack
            }
        }
        // The listener gets both the track that may have been replaced and the original one.
        val clickListener = ClickActionListener(this, trackArg, track)
        var items = arrayOf<String>()
        for (option in alarmOptions) {
            items += getString(option)
        }
        val dialog: Dialog = AlertDialog.Builder(this, ToastUtils.dialogTheme).setTitle("")
            .setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1, items), clickListener)
            .setOnCancelListener(null).create()
        dialog.show()
    }

    /**
     * Leaves Picture-in-Picture mode and handles UI transitions.
     *
     * This method:
     * 1. Clears the PiP flag
     * 2. Requests portrait orientation
     * 3. Hides the fullscreen holder when the bottom sheet is collapsed
     * 4. Updates the PiP layout
     *
     * Only proceeds if PiP is enabled in the options and the flag is set.
     *
     * @see requestPortrait
     */
    fun exitPip() {
        if (Options.pip && appInForeground) {
            appInForeground = false
            requestPortrait(this)
            if (isBottomSheetCollapsed()) {
                if (fullscreenHolder != null) fullscreenHolder?.visibility = View.INVISIBLE
            }
            updatePipLayout()
        }
    }

    /**
     * Sets the track as the system sound.
     *
     * Asks for the write-settings permission first when it has not been granted.
     *
     * @param track The track to be set as the system sound.
     */
    fun setTrackAsSystemSound(track: Track) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            pendingAction = WriteSettingsBlock(this, track, 2)
            ToastUtils.showConfirmDialog(
                context = this,
                message = R.string.permission_prompt_write_system_settings,
                callback = WriteSettingsCallback(this, 2),
                otherCallback = null,
                positiveResId = R.string.ok,
                negativeResId = R.string.cancel,
                force = true
            )
        } else {
            // resolveMedia returns a pair whose second part is the Uri. Uri.EMPTY means there is
            // nothing to set, and the sound is written only when the current activity reports
            // MediaUtils.isReady.
            val uri = MediaUtils.resolveMedia(this, track, 1).second
            if (uri != Uri.EMPTY) {
                val activity: MainActivity? = BaseApplication.currentActivity
                activity?.let {
                    if (MediaUtils.isReady(it)) {
                        Analytics.launch(
                            Analytics.scopeOf(it),
                            Dispatchers.IO,
                            null,
                            SetSoundBlock(
                                this,
                                1,
                                uri,
                                true
                            ),
                            2
                        )
                    }
                }
            }
        }
    }

    var isPlaying: Boolean = false

    /**
     * Resets the bottom sheet to its collapsed state.
     *
     * This method:
     * 1. Checks if the bottom sheet is properly initialized
     * 2. Sets the peek height to 0
     * 3. Sets the sheet state to collapsed
     *
     * @see BottomSheetBehavior.setPeekHeight
     * @see BottomSheetBehavior.setState
     * @see BottomSheetBehavior.STATE_COLLAPSED
     */
    fun resetBottomSheet() {
        val behavior = bottomSheetBehavior
        if (behavior != null) {
            if (SheetsBottomSheetUtils.isAttached<Any?>(behavior)) {
                // A peek of 0 hides the collapsed sheet entirely, until expandSlidePanel or
                // updateAdFreeState sets a peek again.
                behavior.setPeekHeight(0)
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }

    /**
     * Shows the buffering state of the playback controls.
     *
     * Shows the buffer progress, hides the play button and, when the bottom
     * sheet is expanded, shows the loading spinner.
     */
    fun showPlaybackControls() {
        bufferProgress?.visibility = View.VISIBLE
        playButton?.visibility = View.GONE
        if (isBottomSheetExpanded()) {
            if (loadingSpinner != null) loadingSpinner?.visibility = View.VISIBLE
        }
    }

    /**
     * Collapses the bottom sheet if it is attached.
     */
    fun collapseBottomSheet() {
        val behavior = bottomSheetBehavior
        if (behavior != null) {
            if (SheetsBottomSheetUtils.isAttached<Any?>(behavior)) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }

    /**
     * Updates the cover art display for the current view.
     *
     * This method:
     * 1. Verifies view pager has items
     * 2. Finds the player view for current position
     * 3. Updates cover art visibility based on PiP state
     * 4. Updates the PiP container or cover art holder if needed
     * 5. Handles YouTube frame visibility
     *
     * @param forceShow Forces cover art display
     */
    fun updateCoverArt(forceShow: Boolean) {
        val itemCount = viewPager?.adapter?.itemCount ?: 0
        // Needs the adapter to have an item at Options.playlistPosition. Pages are found by a tag
        // equal to their position.
        if (itemCount > Options.playlistPosition) {
            val position: Int = Options.playlistPosition
            val view = viewPager?.findViewWithTag<View>(position)
            if (view != null) {
                // The cover shows unless pip or floating playback is active, or always with
                // forceShow. With forceShow false and floating active, for example, both cover
                // views are made invisible.
                var showCover: Boolean = !(PlaybackController.isPipActive || PlaybackController.isFloatingActive) || forceShow
                var coverArt = view.findViewById<View?>(R.id.pi_cover_art)
                if (coverArt != null) ViewUtils.setVisibleOrInvisible(
                    coverArt,
                    showCover
                )
                coverArt = view.findViewById(R.id.pi_cover_art_holder)
                if (coverArt != null) ViewUtils.setVisibleOrInvisible(
                    coverArt,
                    showCover
                )
                if (showCover) {
                    if (Options.pip) {
                        pipContainer?.visibility = View.INVISIBLE
                    } else if (!PlaybackController.isFloatingShown && (PlaybackController.isPipActive || PlaybackController.isFloatingActive)) {
                        coverArt = view.findViewById<View?>(R.id.pi_cover_art_holder)
                        if (coverArt != null) ViewUtils.setVisibleOrInvisible(coverArt, false)
                    }
                }
                // The dark frame shows exactly when pip or floating playback is active, whatever
                // forceShow says.
                showCover = PlaybackController.isPipActive || PlaybackController.isFloatingActive
                coverArt = view.findViewById<View?>(R.id.pi_yt_dark_frame)
                if (coverArt != null) ViewUtils.setVisibleOrInvisible(coverArt, showCover)
            }
        }
    }

    /**
     * Records a liked movie or favorite track.
     *
     * Movies are stored under the movies likes key; other favorites get a
     * Google Analytics product hit built for the current playlist.
     *
     * @param track The track being played/favorited
     */
    fun sendAnalyticsHit(track: Track?) {

        var currentPlaylist: String? = ""
        if (fragmentRef != null && currentFragmentRef?.get() != null) {
            val searchState = currentFragmentRef?.get()?.adapter?.searchState
            if (searchState != null) currentPlaylist = searchState.name
        }

        var isMovie: Boolean = false
        val mediaType: String = track!!.mediaType
        if (!StringUtils.isEmpty(mediaType)) {
            isMovie = mediaType == "m"
        }
        if (isMovie || QueueAndLikes.isFavorite(track)) {
            val activity: Activity? = BaseApplication.currentActivity
            if (activity != null && activity.isDestroyed == false && activity.isFinishing == false) {
                BaseApplication.currentActivity?.searchHint
            }
            if (isMovie) {
                QueueAndLikes.toggleLike(track, "movies_likes_")
            } else {
                val name: String? = track.name
                val brand: String? = track.artist
                val category: String? = track.category()
                val variant: String? = track.album
                val product: Product = Product()
                product.setId(track.providerId)
                product.setName(name)
                product.setCategory(category)
                product.setBrand(brand)
                product.setVariant(variant)
                product.setPosition(Options.playlistPosition)
                product.setQuantity(1)
                val action: ProductAction = ProductAction("add")
                action.setProductActionList(currentPlaylist)
                val builder = HitBuilders.ScreenViewBuilder()
                builder.addProduct(product)
                builder.setProductAction(action)
            }
        }
    }

    fun setPlayIcon(resId: Int) {
        // isPlaying is true exactly when resId is ic_play_24. The FAB then takes the play drawable
        // and otherwise the pause one, while the loading spinner and buffering bar are hidden.
        isPlaying = resId == R.drawable.ic_play_24
        if (fab != null) {
            if (loadingSpinner != null) loadingSpinner?.visibility = View.GONE
            if (isBottomSheetExpanded()) playButton?.visibility = View.VISIBLE
            bufferProgress?.visibility = View.INVISIBLE
            fab?.setImageResource(if (isPlaying) R.drawable.ic_play_36 else R.drawable.ic_pause_36)
        }
        playButton?.setImageResource(resId)
    }
}
