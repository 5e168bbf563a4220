package com.at

import analytics.Analytics
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import ads.AdLoader
import arrays.ArrayUtils
import atradio.app.R
import billing.PurchaseManager
import com.at.components.GradientBorderLinearLayout
import com.at.components.bottomsheet.TouchInterceptorBottomSheetBehavior
import com.at.components.cutter.MediaEditActivity
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity
import com.at.ui.submit.SubmitActivity
import com.google.android.gms.common.AccountPicker
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import compat.SdkVersions
import core.AppSettings
import core.DrawerToggle
import core.EditTrackAction
import app.playback.tasks.ErrorReporter
import core.LibraryLoadTask
import core.MainActivityCallback
import core.NavigationClickListener
import core.PanelRunnable
import app.playback.tasks.PermissionCallback
import core.PlaybackCallback
import app.playback.tasks.PlaybackController
import core.PlayerPagerAdapter
import cutter.MediaInfo
import folders.FoldersPageFragment
import genres.GenreStrings
import groups.GroupsPageFragment
import app.home.HomeFragment
import host.HostFragment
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
import media.MediaIndex
import app.artist.Track
import music.LocalMusicCounter
import org.json.JSONException
import org.json.JSONObject
import player.PlayerEngine
import playlist.PlaylistsFragment
import app.library.scan.DebouncedChangeObserver
import app.library.scan.RefreshIndexLambda
import search.SearchFragment
import search.SearchState
import suggestions.SuggestionStore
import tabs.MainTabs
import velnevia.TracksPageFragment
import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils
import app.download.DialogColorListener
import utils.Genres
import app.download.LocaleHelper
import utils.NetworkUtils
import utils.TextTools
import app.download.TimeSetListener
import youtubeplaylist.YoutubeImportConsentDialog

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    var lastAdShownTime: Long = 0
    var pendingResume = false
    var pendingPlay = false
    var currentPage = 0
    var lyricsActivity: LyricsActivity? = null
    var bottomSheet: View? = null
    var bottomSheetBehavior: TouchInterceptorBottomSheetBehavior? = null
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
    var pagerAdapter: PlayerPagerAdapter? = null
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
    var elapsedText: TextView? = null
    var loadingProgress: ProgressBar? = null
    var durationText: TextView? = null
    var queueButton: ImageView? = null
    var trackTitle: TextView? = null
    var prevButton: ImageButton? = null
    var trackArtist: TextView? = null
    var statusText: TextView? = null
    var closeButton: ImageView? = null
    var fab: FloatingActionButton? = null
    var menuButton: ImageView? = null
    var bufferingProgress: ProgressBar? = null
    var gradientBorder: GradientBorderLinearLayout? = null
    var fullPlayButton: ImageButton? = null

    @Volatile
    var isLoading = false
    var favoriteButton: ImageView? = null
    var fullArtImage: ImageView? = null
    var mediaIndex: MediaIndex? = null
    var downloadButton: ImageView? = null
    var seekBar: SeekBar? = null
    var mediaObserver: DebouncedChangeObserver? = null
    var lyricsButton: ImageView? = null
    var currentTimeText: TextView? = null
    var pendingPermissionAction: (() -> Any?)? = null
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

    @Volatile
    var isPlayerReady = false
    var searchMenuItem: MenuItem? = null
    var toolbar: Toolbar? = null
    var menu: Menu? = null
    var accountName: String? = null
    var isFullScreen = false
    var queueTitle: TextView? = null
    var lyricsFragmentRef: WeakReference<*>? = null
    var isStarted = false
    var queueSubtitle: TextView? = null
    var adLoader: AdLoader? = null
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
    val handler = Handler(Looper.getMainLooper())
    val showAds = true
    var lastSlideOffset = -1.0f
    var firstStart = true

    @Volatile
    var currentQuery: String = ""
    val autoPlay = true
    val adInterval: Long

    init {
        // Shorter interval between ads in some regions
        var interval = 480000L
        // With fixedAdInterval set, the region check is skipped and the interval stays at 480000
        // ms (8 minutes). Otherwise the default locale's country code decides: "IN" gives 180000
        // ms (3 minutes), "ID" gives 300000 ms (5 minutes). This follows the locale setting, not
        // the device's location.
        if (!AppSettings.fixedAdInterval) {
            val country = Locale.getDefault().country
            if (country == "IN") {
                interval = 180000L
            } else {
                val country1 = Locale.getDefault().country
                if (country1 == "ID") {
                    interval = 300000L
                }
            }
        }
        adInterval = interval
    }

    /**
     * The three callbacks wrap this activity and differ only by the int passed, 0, 1 and 2.
     */
    val playerEngine = PlayerEngine(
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

        @JvmStatic
        fun currentTabPage(): Pair<HostFragment?, Int> {
            // With no adapter, this returns (null, 0). A missing viewPager falls back to page 0.
            // The fragment at that index must be a HostFragment, or the cast throws.
            val adapter = MainTabs.adapter
            val fragment: Fragment? = if (adapter != null) {
                val index = MainTabs.viewPager?.currentItem ?: 0
                adapter.fragments[index] as Fragment
            } else {
                null
            }
            val page = fragment as HostFragment?
            val count = page?.backStackCount() ?: 0
            return Pair(page, count)
        }

        @JvmStatic
        fun createLocalPage(): LocalPageFragment {
            val page: LocalPageFragment
            // Indexes 0 and 1 both give a tracks page, differing only in the flag. Index 2 gives
            // folders. Any other value, including negatives, gives a groups page that carries the
            // index.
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

        @JvmStatic
        fun currentTabFragment(): HostFragment? {
            val title = MainTabs.currentTabTitle()
            var page: HostFragment? = null
            // Any title not listed here falls back to the best-hits page. The offline tab comes
            // from MainTabs.offlinePage rather than the adapter.
            if (title == R.string.download) {
                page = MainTabs.adapter?.pageFor(R.string.download)
            } else if (title == R.string.playlists) {
                page = MainTabs.adapter?.pageFor(R.string.playlists)
            } else if (title == R.string.radio) {
                page = MainTabs.adapter?.pageFor(R.string.radio)
            } else if (title == R.string.offline_c_application) {
                page = MainTabs.offlinePage()
            } else {
                page = MainTabs.adapter?.pageFor(R.string.best_c_music_hits)
            }
            return page
        }

        @JvmStatic
        fun openPlaylists() {
            val page = MainTabs.adapter?.pageFor(R.string.playlists)
            page?.showFragment(PlaylistsFragment(), false)
            MainTabs.selectTab(R.string.playlists)
        }

        @JvmStatic
        fun buildEventJson(key: String, value: String, extraKey: String, extraValue: String) {
            val json = JSONObject()
            try {
                json.put(key, value)
                // An empty extraKey means only the first pair is put.
                if (extraKey != "") {
                    json.put(extraKey, extraValue)
                }
            } catch (e: JSONException) {
                ErrorReporter.report(e, false)
            }
        }

        @JvmStatic
        fun playCurrent(activity: MainActivity) {
            activity.playTrack(PlaybackController.currentTrack())
        }

        @JvmStatic
        fun showRootIfEmpty(page: HostFragment?, factory: () -> Any?) {
            // The factory is invoked only when the page exists and its back stack is empty, so no
            // fragment is created otherwise. The factory must return a Fragment.
            if (page != null && page.backStackCount() == 0) {
                page.showFragment(factory.invoke() as Fragment, false)
            }
        }

        @JvmStatic
        fun logGenre(activity: MainActivity, genre: String, track: Track) {
            if (!genre.isBlank() && !activity.isDestroyed && !activity.isFinishing) {
                // Two-letter values are treated as genre codes. "f1" goes to the favorites handler
                // and is never logged as a genre.
                if (genre.length == 2) {
                    // Two-letter values are genre codes
                    if (genre == "f1") {
                        activity.onFavoritesGenre(track)
                    } else {
                        val name = Genres.fromCode(genre)
                        // When Genres.fromCode returns an empty name, the raw code is normalized
                        // instead.
                        val key = MediaIndex.normalizeGenre(if (name.length != 0) name else genre)
                        if (!key.isBlank()) {
                            BaseApplication.logEvent(track, "genre_$key")
                        }
                    }
                } else {
                    // For English, the genre is logged as given, and only when a matching string
                    // resource exists.
                    if (Locale.getDefault().language == "en") {
                        if (GenreStrings.resourceId(activity, genre) != -1) {
                            BaseApplication.logEvent(track, "genre_$genre")
                        }
                    } else {
                        // For other languages, the genre is mapped to a resource id, first via
                        // GenreStrings and then via LocaleHelper. The event uses that id's text
                        // from LocaleHelper.baseResources. If those resources are null, the event
                        // name is just "genre_".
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

        @JvmStatic
        suspend fun showAlarmTimePicker(activity: MainActivity) {
            // Local tracks are counted on the IO dispatcher. The picker is shown only when the
            // count is above zero; otherwise a toast is shown.
            val count: Number = withContext(Dispatchers.IO, LocalMusicCounter(activity))
            if (count.toLong() > 0L) {
                // The picker opens at the current hour and minute, and uses 24-hour format per the
                // system setting.
                val now = Calendar.getInstance()
                val hour = now.get(Calendar.HOUR_OF_DAY)
                val minute = now.get(Calendar.MINUTE)
                val dialog = TimePickerDialog(
                    activity,
                    if (Options.light) 5 else 4,
                    TimeSetListener(activity, null),
                    hour,
                    minute,
                    DateFormat.is24HourFormat(activity)
                )
                dialog.setOnShowListener(DialogColorListener(dialog))
                dialog.show()
            } else {
                ToastUtils.show(activity, R.string.no_local_music, 1)
            }
        }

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
         * nine rows in their incoming order, so the list is expected to have at least nine rows.
         */
        @JvmStatic
        fun shuffleSuggestions(list: ArrayList<Array<String>>) {
            val size = list.size
            if (size > 0) {
                var queries = arrayOf<String>()
                for (i in 0 until 9) {
                    queries += list[i][1]
                }
                val random = Random()
                // Fisher–Yates shuffle: for each length from n down to 2, the slot at length-1 is
                // swapped with a random slot in [0, length). The count below is at most 1, so each
                // pass makes exactly one swap.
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
                // Names are shuffled separately from the queries, so a name and the query from its
                // row no longer line up.
                Collections.shuffle(list)
                var names = arrayOf<String>()
                for (i in 0 until size) {
                    names += list[i][0]
                }
                // Shuffled names 0–5 go to the first row and 6–11 to the second. An empty slice
                // leaves the row HomeFragment already has.
                val firstRow = ArrayUtils.slice(0, 6, names) as Array<String>
                if (firstRow.isNotEmpty()) {
                    HomeFragment.firstRowItems = firstRow
                }
                val secondRow = ArrayUtils.slice(6, 12, names) as Array<String>
                if (secondRow.isNotEmpty()) {
                    HomeFragment.secondRowItems = secondRow
                }
                if ((ArrayUtils.slice(12, 18, names) as Array<String>).isNotEmpty()) {
                    HomeFragment.title
                }
                // Queries are normalized after shuffling, and the result replaces
                // SuggestionStore.queries as a whole.
                for (i in queries.indices) {
                    queries[i] = TextTools.normalize(queries[i], true)
                }
                SuggestionStore.queries = queries
            }
        }

        @JvmStatic
        fun requestPortrait(activity: MainActivity) {
            Analytics.log("requestPortrait: \n            initiatedByUser = " + true + "\n            ")
            // 1 is the portrait value of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
            activity.requestedOrientation = 1
        }
    }

    @Synchronized
    fun loadLibraryAsync() {
        lifecycleScope.launch(Dispatchers.IO, block = LibraryLoadTask(this))
    }

    fun setToolbarTitle(title: String) {
        setBackArrowVisible(true)
        val fragment = currentFragment()
        // && binds tighter than ||, so SearchState.active alone is enough to show the search query
        // as the title.
        if (fragment is SearchFragment && fragment.searchBar.isExpanded() || SearchState.active) {
            toolbar?.title = SearchState.query
        } else {
            toolbar?.title = title
        }
        // Each call appends the title to the tab's tag, separated by a comma. The tag therefore
        // grows by one entry per call rather than being replaced.
        val tab = MainTabs.tabLayout?.g(MainTabs.viewPager?.currentItem ?: 0)
        val tag = tab?.a
        if (tab != null) {
            tab.a = if (tag is String && tag.length > 0) "$tag,$title" else title
        }
    }

    fun createSearchFragment(): SearchFragment {
        val fragment = SearchFragment()
        searchFragmentRef = WeakReference(fragment)
        return fragment
    }

    @Synchronized
    fun updateAdState() {
        if (NetworkUtils.hasConnection()) {
            // pendingStart is only cleared here, never set. That requires a connection, no
            // purchase, and an engine that is both ready and idle.
            if (!PurchaseManager.isPurchased()) {
                if (playerEngine.isReady() && playerEngine.isIdle()) {
                    pendingStart = false
                }
            }
        }
    }

    fun openMediaEditor(track: Track) {
        // Writing system settings needs explicit user permission from Marshmallow on. Without it,
        // the edit is kept in pendingPermissionAction and the editor is not opened on this path.
        if (SdkVersions.isAtLeastMarshmallow() && !Settings.System.canWrite(this)) {
            pendingPermissionAction = EditTrackAction(this, track, 0)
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
            val media = MediaInfo()
            media.path = track.filePath()
            val intent = Intent(this, MediaEditActivity::class.java)
            intent.putExtra("MediaClassObject", media)
            // Request code 222 identifies this result in onActivityResult.
            startActivityForResult(intent, 222)
        }
    }

    fun setBackArrowVisible(visible: Boolean) {
        supportActionBar?.m(visible)
        supportActionBar?.n(visible)
        if (visible) {
            toolbar?.setNavigationOnClickListener(NavigationClickListener(this, 1))
        } else {
            drawerToggle?.syncState()
            toolbar?.setNavigationOnClickListener(NavigationClickListener(this, 2))
        }
    }

    fun hideOverlay() {
        // When Options.pip is set, neither hiding nor toggling the overlay does anything.
        if (!Options.pip) {
            if (PlaybackController.overlayShown) {
                PlaybackController.showOverlay(false)
            }
        }
    }

    fun pickAccount(alwaysPrompt: Boolean) {
        try {
            // If no activity handles the picker, the error is reported instead of crashing.
            // Request code 25006 identifies the result.
            startActivityForResult(AccountPicker.a(arrayOf("com.google"), alwaysPrompt), 25006)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.report(e, false)
        }
    }

    fun toggleOverlay() {
        if (!Options.pip) {
            if (PlaybackController.overlayActive) {
                hideOverlay()
            } else {
                PlaybackController.showOverlay(true)
            }
        }
    }

    @Synchronized
    fun registerMediaObserver() {
        val index = MediaIndex()
        mediaIndex = index
        CoroutineScope(Dispatchers.IO).launch(block = RefreshIndexLambda(this, index))
        val thread = HandlerThread("PlaybackHandler")
        thread.start()
        val looper = thread.looper
        val playbackHandler = Handler(looper)
        val current = mediaIndex
        if (current != null) {
            mediaObserver = DebouncedChangeObserver(applicationContext, current, playbackHandler)
        }
        val observer = mediaObserver
        if (observer != null) {
            // Passing true for notifyForDescendants makes changes under individual item URIs also
            // reach the observer. Both audio and video collections share one observer.
            contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer)
            contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
        }
    }

    fun startRadio(track: Track) {
        BaseApplication.radioStarted = true
        // The title is normalized before it is encoded, so the encoding applies to the cleaned
        // text.
        BaseApplication.radioQuery = TextTools.encodeQuery(TextTools.normalize(track.title, true))
        closeSearch()
        expandPlayer()
        // Posting defers PanelRunnable until the main thread has finished the current work, after
        // closeSearch and expandPlayer.
        handler.post(PanelRunnable(track, 0))
    }

    fun importYoutubePlaylists() {
        // When offline, this returns before switching tabs.
        if (!NetworkUtils.isOnline(this, false)) {
            NetworkUtils.showNoConnection(this)
            return
        }
        MainTabs.selectTab(R.string.playlists)
        val youTubeImportConsentPresented = Options.youTubeImportConsentPresented
        // The consent dialog is shown until Options records that it was presented. Only after that
        // is the account checked.
        if (!youTubeImportConsentPresented) {
            if (!youTubeImportConsentPresented) {
                Analytics.showDialog(YoutubeImportConsentDialog(), BaseApplication.fragmentHost, "")
            }
        } else {
            val account = accountName
            // A null or blank account opens the picker without forcing a prompt.
            if (account != null && !account.isBlank()) {
                loadYoutubePlaylists()
            } else {
                pickAccount(false)
            }
        }
    }
}
