package com.at

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.playback.tasks.PlaybackController
import atradio.app.R
import com.at.ScreenViews.waitFor
import com.at.ScreenViews.waitUntil
import com.at.components.options.Options
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The jobs MainActivity starts from its drawer, options menu, intents and events (issue 6). */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    private lateinit var activity: MainActivity
    private val ctx get() = RuntimeEnvironment.getApplication()

    // The new music preset's list, Germany's top hits, and the backend's keyword search (one track named after the words); nothing else.
    private val server = ScreenViews.serve { request ->
        okhttp3.mockwebserver.MockResponse().setBody(when {
            request.path == "/genres/main_playlist" -> ScreenViews.tracksJson("New 1", "New 2")
            request.path == "/charts/top/de" -> ScreenViews.tracksJson("Top de 1", "Top de 2")
            request.path!!.startsWith("/search/keywords?") -> ScreenViews.tracksJson("found " + request.requestUrl!!.queryParameter("q"))
            else -> "[]"
        })
    }

    @Before
    fun start() {
        System.clearProperty("atradio.google_token")
        System.setProperty("atradio.push_app_id", PUSH_APP_ID)
        activity = AppLauncher.launch() as MainActivity
        while (shadowOf(ctx).nextStartedActivity != null) Unit
    }

    @org.junit.After
    fun end() {
        AppLauncher.close()
        server.shutdown()
        System.clearProperty("atradio.dropbox_app_key")
        System.clearProperty("atradio.push_app_id")
    }

    private companion object {
        const val PUSH_APP_ID = "00000000-0000-4000-8000-0000000000aa"
    }

    private fun drawer(id: Int) {
        activity.findViewById<NavigationView>(R.id.ma_navigation).menu.performIdentifierAction(id, 0)
        ShadowLooper.idleMainLooper()
    }

    private fun menu(id: Int) {
        assertTrue(shadowOf(activity).clickMenuItem(id))
        ShadowLooper.idleMainLooper()
    }

    private fun started(): Intent = shadowOf(ctx).nextStartedActivity ?: shadowOf(activity).nextStartedActivity

    private fun dialogs() = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>()

    /** J20, J33, J35: the drawer and menu open the sleep timer, equalizer and speed screens. */
    @Test
    fun drawerOpensPlayerScreens() {
        drawer(R.id.md_sleep_timer)
        assertEquals(com.at.components.CircularTimePicker::class.java.name, started().component?.className)
        drawer(R.id.md_equalizer)
        assertEquals(com.at.components.equalizer.EqActivity::class.java.name, started().component?.className)
        drawer(R.id.md_speed)
        assertEquals(com.at.ui.dialogs.PlaybackSpeedPicker::class.java.name, started().component?.className)
    }

    /** J28, J29: help pages and the social links open in a viewer. */
    @Test
    fun helpAndSocialLinksOpenViewer() {
        drawer(R.id.md_faq)
        assertTrue(started().data.toString().endsWith("/faq.html"))
        menu(R.id.mm_copyright_information)
        assertTrue(started().data.toString().endsWith("/copyright.html"))
        drawer(R.id.md_twitter_follow)
        assertEquals("https://www.twitter.com/exampleplayer", started().dataString)
        drawer(R.id.md_instagram_follow)
        assertTrue(started().data.toString().contains("instagram"))
        drawer(R.id.md_facebook_follow)
        assertEquals("https://www.facebook.com/exampleplayer", started().dataString)
    }

    /** J31: the purchase entry opens the paywall, naming the entry; nothing is bought. */
    @Test
    fun removeAdsOpensPaywall() {
        drawer(R.id.md_turn_off_ads)
        val intent = started()
        assertEquals(PaywallActivity::class.java.name, intent.component?.className)
        assertEquals("drawer", intent.getStringExtra("source"))
        // Play's purchase flow starts in billing's own activity
        assertNotNull(ctx.packageManager.resolveActivity(Intent().setClassName(ctx, "com.android.billingclient.api.ProxyBillingActivity"), 0))
    }

    /** J04: the drawer shows the rating dialog. */
    @Test
    fun rateShowsDialog() {
        drawer(R.id.md_rate)
        assertTrue(dialogs().any { it is rating.RateDialogFragment })
    }

    /** J10: the download entry selects the download tab. */
    @Test
    fun downloadOpensDownloadTab() {
        drawer(R.id.md_download)
        assertEquals(R.string.download, pages.MainPages.currentTitle())
    }

    /** J30: sharing the app opens the share chooser. */
    @Test
    fun shareAppOpensChooser() {
        drawer(R.id.md_share_app)
        assertEquals(Intent.ACTION_CHOOSER, started().action)
    }

    /** J05: launch and new intents pick the radio, download and offline tabs, and open the address or search a deep link names. */
    @Test
    fun intentsSelectTabs() {
        AppLauncher.close()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java).putExtra("open_radio", true)).setup()
        ShadowLooper.idleMainLooper()
        assertEquals(R.string.radio, pages.MainPages.currentTitle())
        controller.newIntent(Intent(ctx, MainActivity::class.java).putExtra("open_download", true))
        ShadowLooper.idleMainLooper()
        assertEquals(R.string.download, pages.MainPages.currentTitle())
        controller.newIntent(Intent("FILE_OBSERVER_NOTIFICATION_ACTION"))
        ShadowLooper.idleMainLooper()
        assertEquals(R.string.offline_c_application, pages.MainPages.currentTitle())
        // A push or deep link reaches the screen shown as Android delivers it: paused, given the intent, resumed
        controller.pause().newIntent(Intent(ctx, MainActivity::class.java).putExtra("open_url", "https://site.test/page")).resume()
        ShadowLooper.idleMainLooper()
        assertEquals("https://site.test/page", shadowOf(controller.get()).nextStartedActivity.dataString)
        controller.pause().newIntent(Intent(ctx, MainActivity::class.java).putExtra("search_tracks", "amber street")).resume()
        waitUntil { controller.get().findViewById<androidx.appcompat.widget.Toolbar>(R.id.ma_toolbar).title == "amber street" }
        controller.close()
    }

    /** J06: the remote configuration sets the ad engine and fills the block lists and the flags, once. */
    @Test
    fun remoteConfigApplied() {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(events.RemoteConfigLoadedEvent("aci la 1 2\nbkd a b\nbui c d\nlpw 2\npse 1"))
        ShadowLooper.idleMainLooper()
        assertTrue("a b" in filters.ItemValidator.bkdValues && "c" in filters.ItemValidator.buiValues)
        assertTrue(BaseApplication.isAutoPlay && !BaseApplication.isNotificationsOn && BaseApplication.isFirstLaunch)
        assertEquals(null, org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(events.RemoteConfigLoadedEvent::class.java))
    }

    /** The rows of a tab's page, after the header that the download tab's page has (its country chip). */
    private fun rowsOf(list: RecyclerView) = ((list.adapter as? ConcatAdapter)?.adapters?.last() ?: list.adapter) as app.search.SuggestionAdapter

    /** Taps the tab titled [title]; gives its page's list once the rows show. */
    private fun tabList(title: Int): RecyclerView {
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tabs)
        tabs.getTabAt(pages.MainPages.adapter!!.titles.indexOf(title))!!.select()
        val host = pages.MainPages.currentFragment() as host.HostFragment
        return waitFor { host.childFragmentManager.fragments.singleOrNull()?.view?.let { ScreenViews.recyclers(it).single() }?.takeIf { rowsOf(it).items.isNotEmpty() } }
    }

    /** Taps the tab titled [title], then the row of its page that reads [keyword]; gives the rows the page showed. */
    private fun tapTabRow(title: Int, keyword: String): List<String> {
        val list = tabList(title)
        val rows = rowsOf(list).items.map { it.keyword }
        val row = ScreenViews.holderAt(list, list.adapter!!.itemCount - rows.size + rows.indexOf(keyword)) as app.search.GenreViewHolder
        assertEquals(keyword, row.keyword.text.toString())
        row.itemView.performClick()
        return rows
    }

    /** Waits for the list a pick opened to show [titles] and end its load; no "Loading…" row is left then. */
    private fun assertListShows(vararg titles: String) {
        waitUntil { ScreenViews.shownTitles(activity) == titles.toList() && activity.fragmentRef!!.get()!!.adapter.let { it.isLoaded && !it.isLoading } }
        assertFalse(activity.getString(R.string.loading) in AppLauncher.texts(activity.fragmentRef!!.get()!!.requireView()))
    }

    /** J07, J10: the tapped Download tab lists the genre presets; a tapped genre shows the tracks the server gives for it. */
    @Test
    fun downloadTabListsGenresAndShowsAPicksTracks() {
        val rows = tapTabRow(R.string.download, activity.getString(R.string.new_music))
        // No genre chosen: the presets in their order, compilations last
        assertEquals(listOf(R.string.new_music, R.string.top_hits, R.string.trending, R.string.genre_reggaeton).map(activity::getString), rows.take(4))
        assertEquals(activity.getString(R.string.genre_compilations), rows.last())
        assertListShows("New 1", "New 2")
    }

    /** J70: the chip heading the Download tab's presets picks the charts' country; the charts by country then ask for its address. */
    @Test
    fun countryChipPicksTheChartsCountry() {
        val chip = ScreenViews.holderAt(tabList(R.string.download), 0).itemView as TextView
        assertTrue(chip.isShown)
        chip.performClick()
        val picker = waitFor { dialogs().filterIsInstance<dialogs.PickerDialogs.ListPicker>().singleOrNull()?.dialog }
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val countries = views(picker.window!!.decorView).filterIsInstance<ListView>().single()
        countries.performItemClick(null, (0 until countries.adapter.count).first { countries.adapter.getItem(it).toString() == "Germany" }, 0)
        assertEquals("Germany", chip.text.toString())
        assertEquals("de", Options.countryCode)
        tapTabRow(R.string.download, activity.getString(R.string.top_hits))
        assertListShows("Top de 1", "Top de 2")
        Options.countryCode = ""
    }

    /** J07: the tapped Radio tab lists the genres; a tapped genre shows the server's search for its music. */
    @Test
    fun radioTabListsGenresAndShowsAPicksMusic() {
        val hipHop = activity.getString(R.string.genre_hip_hop)
        assertEquals(app.download.ApiUrls.genreNameResIds().values.map(activity::getString).sorted(), tapTabRow(R.string.radio, hipHop))
        assertListShows("found $hipHop")
    }

    /** J11: the explainer shows and its video is put in the player. */
    @Test
    fun howToDownloadPlaysVideo() {
        drawer(R.id.md_how_to_download)
        assertEquals(activity.getString(R.string.how_to_download_music_explainer), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(app.download.ApiUrls.howToDownloadUrl.value, PlaybackController.currentPlaylist.tracks.single().url)
    }

    /** J12: the import selects the playlists tab and asks consent first; after consent, the account picker. */
    @Test
    fun youtubeImportAsksConsentThenAccount() {
        val cm = ctx.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        drawer(R.id.md_import_youtube_playlists)
        assertEquals(R.string.playlists, pages.MainPages.currentTitle())
        assertTrue(dialogs().any { it is youtubeplaylist.YoutubeImportConsentDialog })
        Options.youTubeImportConsentPresented = true
        menu(R.id.mm_import_youtube_playlists)
        assertEquals(25006, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    /** J40: the last error trace is shared. */
    @Test
    fun lastExceptionTraceShared() {
        ctx.applicationInfo.flags = ctx.applicationInfo.flags or android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
        app.playback.tasks.ErrorReporter.reportError(RuntimeException("boom"), false)
        menu(R.id.mm_last_exception_trace)
        val inner = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT)!!.contains("boom"))
    }

    /** J36: the music alarm asks the time, then a song of the device, and has the clock app set that alarm. */
    @Test
    fun musicAlarmSetsClockAlarmWithChosenSong() {
        DeviceMedia.install(listOf(java.io.File(ctx.filesDir, "Music/Dawn.mp3").apply { parentFile!!.mkdirs(); writeText("x") }))
        shadowOf(ctx).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val picker = { org.robolectric.shadows.ShadowDialog.getLatestDialog() as? android.app.TimePickerDialog }
        drawer(R.id.md_music_alarm)
        waitUntil { picker()?.isShowing == true }
        picker()!!.updateTime(7, 30)
        picker()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        val songs = { (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("track_selector")?.childFragmentManager?.findFragmentByTag("fragment3")?.view as? android.widget.ListView }
        waitUntil { (songs()?.adapter?.count ?: 0) == 1 }
        songs()!!.performItemClick(null, 0, 0)
        val alarm = started()
        assertEquals(android.provider.AlarmClock.ACTION_SET_ALARM, alarm.action)
        assertEquals(7, alarm.getIntExtra(android.provider.AlarmClock.EXTRA_HOUR, -1))
        assertEquals(30, alarm.getIntExtra(android.provider.AlarmClock.EXTRA_MINUTES, -1))
        assertEquals("Dawn", alarm.getStringExtra(android.provider.AlarmClock.EXTRA_MESSAGE))
    }

    /** J02: at launch the app subscribes to its FCM topics and starts the push SDK with the app's id. */
    @Test
    fun pushRegistrationAtLaunch() {
        // FCM keeps the topic changes it is asked for queued here until Play services takes them
        val fcm = com.google.firebase.FirebaseApp.getInstance().applicationContext.getSharedPreferences("com.google.android.gms.appid", 0)
        waitUntil { fcm.getString("topic_operation_queue", "").orEmpty().split(",").containsAll(listOf("S!new_playlists", "S!news")) }
        assertEquals(PUSH_APP_ID, com.onesignal.OneSignal.getService<com.onesignal.core.internal.config.ConfigModelStore>().model.appId)
    }

    /** An error reported with force reaches Crashlytics, which keeps it for its next upload. */
    @Test
    fun reportedErrorReachesCrashlytics() {
        app.playback.tasks.ErrorReporter.reportError(IllegalStateException("reported-boom"), true, arrayOf(arrayOf("where", "test")))
        val kept = java.io.File(com.google.firebase.FirebaseApp.getInstance().applicationContext.filesDir, ".crashlytics.v3")
        waitUntil { kept.walk().any { it.isFile && "reported-boom" in it.readText() } }
    }

    /** J03, T1: a resume within the ad interval after an ad starts no ad; the first resume after it starts the ad cycle again. */
    @Test
    fun adCycleStartsAgainAfterTheAdFreeWindow() {
        AppLauncher.close()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java)).setup()
        val main = controller.get()
        // When the ad engine reports an ad closed (MainActivityCallback kind 2), this is the time
        main.lastUpdateTime = System.currentTimeMillis() - 1000
        controller.pause().resume()
        assertTrue(!main.playerEngine.isRunning())
        main.lastUpdateTime = System.currentTimeMillis() - main.adInterval - 1000
        controller.pause().resume()
        assertTrue(main.playerEngine.isRunning() && main.isInitialized)
        controller.close()
    }

    /** J63: a user of two launches who opens the player sheet is offered to let music play in the background. */
    @Test
    fun openedPlayerSheetOffersBackgroundPlayback() {
        AppLauncher.close()
        activity = AppLauncher.launch() as MainActivity
        assertTrue(Options.executionCount >= 2)
        activity.findViewById<View>(R.id.slide_panel).performClick()
        val root = activity.window.decorView
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888))
        waitUntil { root.draw(canvas); dialogs().any { it is app.playlist.ui.BackgroundPromptDialog } }
    }

    /** J32: Play's answer that nothing was bought keeps the user unpaid and offers the paywall again. */
    @Test
    fun noPurchaseReopensPaywall() {
        val ok = com.android.billingclient.api.BillingResult.newBuilder().setResponseCode(0).build()
        // Play answers the listener PaywallActivity gives its BillingClient only after a purchase flow in the Play store, which this host lacks; so it is built here as PaywallActivity builds it
        app.ui.animation.PurchaseUpdateListener(ctx).onPurchasesUpdated(ok, emptyList())
        assertTrue(!premium.PurchaseManager.isPremium)
        assertEquals("launch", started().getStringExtra("source"))
    }

    /** J08: Back with the drawer open closes the drawer; the main screen stays. */
    @Test
    fun backClosesDrawer() {
        val drawer = activity.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.ma_drawer)
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false)
        ShadowLooper.idleMainLooper()
        activity.onBackPressed()
        // The drawer slides shut over the frames the window draws
        val root = activity.window.decorView
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888))
        var frames = 0
        while (drawer.isDrawerOpen(androidx.core.view.GravityCompat.START) && frames++ < 200) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            root.draw(canvas)
        }
        assertTrue(!drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
        assertTrue(!activity.isFinishing)
    }

    /** J07: with a list opened from a home tile, the toolbar's back arrow goes back to the home page, as Back does; the main screen stays. */
    @Test
    fun backArrowLeavesAListOpenedFromAHomeTile() {
        val tiles = waitFor { ScreenViews.recyclers(activity.window.decorView).firstOrNull { it.adapter is app.home2.FeedAdapter && it.childCount > 0 } }
        val home = { activity.findViewById<View>(R.id.fh_recycler)?.isShown == true }
        val tile = ScreenViews.holderAt(tiles, 0).itemView
        assertTrue(home() && tile.isShown)
        tile.performClick()
        val list = waitFor { activity.fragmentRef?.get()?.takeIf { it.isResumed } }
        assertFalse(home())
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.ma_toolbar)
        val arrow = (0 until toolbar.childCount).map(toolbar::getChildAt).single { it is android.widget.ImageButton }
        assertTrue(arrow.isShown)
        arrow.performClick()
        waitUntil { home() }
        assertFalse(list.isAdded)
        assertFalse(activity.isFinishing)
    }

    /** J13: the account's YouTube access, once confirmed away in the menu, is forgotten with the account: no token comes back and the entry goes. */
    @Test
    fun removeYoutubeAccessForgetsAccount() {
        System.setProperty("atradio.google_token", "tok1")
        shadowOf(activity).callOnActivityResult(25006, android.app.Activity.RESULT_OK, Intent().putExtra("authAccount", "user@example.com"))
        waitUntil { activity.authToken == "tok1" }
        val removeItem = { activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.ma_toolbar).menu.findItem(R.id.mm_remove_youtube_playlists_access) }
        waitUntil { removeItem()?.isVisible == true }
        menu(R.id.mm_remove_youtube_playlists_access)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { removeItem()?.isVisible == false }
        assertEquals("", activity.authToken)
    }
}
