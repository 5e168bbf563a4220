/*
 * Feeds intents, menu clicks and form input into MainActivity and the activities it starts, and
 * checks the results. Covered are links that play a video or open a page, shared text that is
 * searched, imported playlist files, database backups, an account playlist import, lyrics search
 * and import, and the music submission mail. A server built with ScreenViews.serve logs every
 * request, answers by path prefix from the answers map, and can hold /channels replies on a latch.
 * Tests fill answers and system properties first, then build the activity through start(), deliver
 * or Robolectric directly. tearDown closes the controller if it was built, shuts down the server
 * and clears the atradio properties. StoppedProcess shadows android.os.Process, so a restore's
 * kill surfaces as ProcessKilled instead of ending the run.
 */
package app.share

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.artist.Track
import com.at.DeviceMedia
import app.fetch.Playlist
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity
import com.at.ui.submit.SubmitActivity
import com.google.android.material.navigation.NavigationView
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.CountDownLatch
import android.app.ProgressDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import app.lyrics.LyricsFragment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import app.database.DatabaseFiles
import org.robolectric.shadows.ShadowToast
import android.net.Uri
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import app.database.DatabaseHelper
import app.playback.tasks.PlaybackController
import atradio.app.R
import com.at.MainActivity
import com.at.ScreenViews
import com.at.ScreenViews.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import playlist.PlaylistsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * JUnit makes a new instance per test, so each test starts with an empty answers map, an empty
 * request log and an open latch.
 */
@RunWith(RobolectricTestRunner::class)
class ShareJobsTest {
    /**
     * Read through RuntimeEnvironment each time, giving the application of the test currently
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Left unset by tests that never open MainActivity; deliver and tearDown check isInitialized
     * before using it.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    /** The server's answers by path prefix (else 404), and the requests it got. */
    private val answers = LinkedHashMap<String, String>()
    /**
     * The server thread appends while the test thread reads. Reads that iterate also lock the
     * list, since iterating a synchronizedList needs its lock held.
     */
    private val requests = java.util.Collections.synchronizedList(ArrayList<RecordedRequest>())
    /** Holds the answer to /channels until it is counted down. */
    private var hold = CountDownLatch(0)
    /**
     * Runs on the server thread. With the default latch count of 0, await returns at once.
     * Otherwise a /channels request blocks up to 20 s until the test counts down. The first key in
     * insertion order that prefixes the path wins, so "/channels?part=contentDetails" is answered
     * by the "/channels" entry.
     */
    private val server = ScreenViews.serve { request ->
        requests.add(request)
        // hold is read on every request, so a latch assigned before start() applies to all later
        // /channels calls.
        if (request.path!!.startsWith("/channels")) hold.await(20, TimeUnit.SECONDS)
        answers.entries.firstOrNull { request.path!!.startsWith(it.key) }?.let { MockResponse().setBody(it.value) } ?: MockResponse().setResponseCode(404)
    }

    /**
     * The MAIN/LAUNCHER intent matches a home-screen launch. setup() runs create, start and
     * resume, then queued main-looper work is run.
     */
    private fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        idle()
    }

    @After
    fun tearDown() {
        // Only tests that built the activity have one to close.
        if (::controller.isInitialized) controller.close()
        server.shutdown()
        System.clearProperty("atradio.base_url")
        System.clearProperty("atradio.google_token")
        System.clearProperty("atradio.submit_email")
    }

    /**
     * Runs main-looper tasks that fall due within the next 100 ms of Robolectric's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)

    /** Delivers [intent] as the system does: it must resolve to MainActivity, which gets it as a new intent. */
    private fun deliver(intent: Intent) {
        // The first intent delivered starts the app, so the intent under test always arrives
        // through onNewIntent on a running activity.
        if (!::controller.isInitialized) start()
        // Resolving through the package manager checks that the manifest's intent filters route
        // this intent to MainActivity.
        val resolved = app.packageManager.resolveActivity(intent, 0)
        assertEquals(MainActivity::class.java.name, resolved?.activityInfo?.name)
        controller.newIntent(intent)
        idle()
    }

    /** The activity started last; the queue of started ones is emptied. */
    private fun lastStarted(): Intent? {
        var last: Intent? = null
        // Keeps taking started intents until the queue runs dry and returns the last one, or null
        // if nothing was started.
        while (true) last = shadowOf(app).nextStartedActivity ?: return last
    }

    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    private fun sendText(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    private fun file(name: String, text: String) = Uri.fromFile(File(app.cacheDir, name).apply { writeText(text) })

    @Test
    fun i1_sharedPlayLinkPlaysTheVideo() {
        // With overlay drawing allowed, the shared link goes on to fetch and play the video.
        ShadowSettings.setCanDrawOverlays(true)
        // The video's title "Singer - Song" is expected to be split at " - " into artist "Singer"
        // and title "Song".
        answers["/videos/abcdefghijk"] = "{\"title\":\"Singer - Song\"}"
        deliver(view("https://app.example/play/yt/abcdefghijk"))
        waitUntil(10) { PlaybackController.currentPlaylist.tracks.firstOrNull()?.id == "abcdefghijk" }
        val track = PlaybackController.currentPlaylist.tracks[0]
        assertEquals("Song", track.title)
        assertEquals("Singer", track.artist)
    }

    /** I2, J05: text shared into the app while it is closed starts it, and the search of that text is run. */
    @Test
    fun i2_textSharedIntoClosedAppIsSearched() {
        val share = sendText("amber street song")
        val resolved = app.packageManager.resolveActivity(share, 0)!!
        // The closed app is launched with the share intent itself, aimed at whichever activity the
        // text/plain filter resolves to.
        controller = Robolectric.buildActivity(MainActivity::class.java, share.setClassName(app, resolved.activityInfo.name)).setup()
        waitUntil(10) { activity.findViewById<Toolbar>(R.id.ma_toolbar).title == "amber street song" }
    }

    @Test
    fun i1_withoutOverlayPermissionAsksForIt() {
        // Without overlay permission, the app shows the draw_overlay_prompt dialog and never
        // requests the video.
        ShadowSettings.setCanDrawOverlays(false)
        deliver(view("https://app.example/play/yt/abcdefghijk"))
        assertEquals(app.getString(R.string.draw_overlay_prompt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The failure message lists every path requested, so an unexpected /videos request is
        // visible.
        assertTrue("${requests.map { it.path }}", requests.none { it.path!!.startsWith("/videos/abcdefghijk") })
    }

    @Test
    fun i2_sharedTextOpensSearchAndWebPageOpensBrowser() {
        deliver(sendText("some words"))
        waitUntil(10) { activity.findViewById<Toolbar>(R.id.ma_toolbar).title == "some words" }
        // Text that contains a url opens just that url in a VIEW intent and does not search the
        // surrounding words.
        deliver(sendText("look at http://site.test/page"))
        val started = lastStarted()!!
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://site.test/page", started.dataString)
    }

    @Test
    fun i3_ownSiteContactAndHowToDownloadLinks() {
        // The site's own contact link is sent out to an external contact page.
        deliver(view("https://app.example/contact"))
        val started = lastStarted()!!
        assertEquals("https://www.vendor.example/contact.html", started.dataString)
        deliver(view("https://app.example/dl"))
        // The download-help link plays a track whose url ends in /how-to-download.
        waitUntil(10) { PlaybackController.currentPlaylist.tracks.firstOrNull()?.url?.endsWith("/how-to-download") == true }
    }

    @Test
    fun i4_sharedPlaylistFileIsImported() {
        // The file's first line is the playlist name. Each later line is "artist - title", stored
        // in order.
        val uri = file("mix.atlt", "My mix\nSinger - Song\nOther - Tune\n")
        // The MIME type is generic, and the test still expects the file to be imported as a
        // playlist.
        deliver(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream"))
        val db = DatabaseHelper.databaseFor(app).readableDatabase
        db.rawQuery("select count(*) from playlist where name = ?", arrayOf("My mix")).use {
            it.moveToFirst(); assertEquals(1, it.getInt(0))
        }
        // Joins playlist, link and track rows and orders them by position, so the list also checks
        // the file's line order.
        val tracks = db.rawQuery("""select t.artist, t.title from playlist p join playlist_track pt on pt.playlist_id = p.id
            join track t on t.id = pt.track_id where p.name = ? order by pt.position""", arrayOf("My mix")).use { c ->
            List(c.count) { c.moveToNext(); c.getString(0) + " - " + c.getString(1) }
        }
        assertEquals(listOf("Singer - Song", "Other - Tune"), tracks)
    }

    @Test
    @Config(shadows = [StoppedProcess::class])
    fun i5_sharedBackupReplacesDatabaseAndRestarts() {
        // The activity is started first so the database path exists. That file is then overwritten
        // with "library" to tell it apart from the backup.
        start()
        File(DatabaseFiles.getDatabasePath(activity)).apply { parentFile!!.mkdirs(); writeText("library") }
        val uri = file("restore.atp", "backup bytes")
        // The restore ends the process; here the kill stops the restore (StoppedProcess) so the test can look at the result.
        val result = runCatching { deliver(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")) }
        // The ProcessKilled from the shadowed kill may arrive wrapped in other exceptions, so the
        // whole cause chain is searched.
        assertTrue("$result", generateSequence(result.exceptionOrNull()) { it.cause }.any { it is ProcessKilled })
        // After the restore, the database file holds the backup's bytes.
        assertEquals("backup bytes", File(DatabaseFiles.getDatabasePath(activity)).readText())
    }

    /**
     * Opens a writable handle for each call; count() reads the first column of the query's first
     * row.
     */
    private fun db() = DatabaseHelper.databaseFor(app).writableDatabase
    private fun count(sql: String, vararg args: String) = db().rawQuery(sql, args).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Recurses into child fragment managers and lists each parent before its children.
     */
    private fun allFragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    /** The titles of the rows the playlists tab shows. */
    private fun playlistRows() = allFragments(activity.supportFragmentManager).filterIsInstance<PlaylistsFragment>().filter { it.isResumed }
        .flatMap { f -> (f.view as RecyclerView).let { rv -> List(rv.childCount) { (rv.getChildAt(it).findViewById<TextView>(R.id.pr_title)).text.toString() } } }

    @Test
    fun y1_importYoutubePlaylistsOfPickedAccount() {
        // The token becomes the Bearer credential checked at the end. propertyCache is cleared so
        // the new property value is read.
        System.setProperty("atradio.google_token", "tok")
        com.at.BaseApplication.propertyCache.clear()
        // Consent is marked as already shown, and the flow is expected to skip that step.
        Options.youTubeImportConsentPresented = true
        // The channel answer names "LL" as the likes playlist, and /playlists adds PL1 "Road
        // trip". Both track lists are empty.
        answers["/channels"] = "{\"items\":[{\"contentDetails\":{\"relatedPlaylists\":{\"likes\":\"LL\"}}}]}"
        answers["/playlists"] = "{\"items\":[{\"id\":\"PL1\",\"snippet\":{\"title\":\"Road trip\"}}]}"
        answers["/LL"] = "[]"
        answers["/PL1"] = "[]"
        // Latch count 1 holds the /channels reply, keeping the import loading until the test
        // releases it.
        hold = CountDownLatch(1)
        val network = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        // Reports an internet-capable active network, so the import sees the device as online.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, online)
        start()
        // No account yet: the account picker opens; once an account is picked the import goes on with its token
        shadowOf(activity).clickMenuItem(R.id.mm_import_youtube_playlists)
        idle()
        // The menu click started the account picker for a result. Answering with an authAccount
        // extra continues the import with that account.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("authAccount", "me@mail.test"))
        // Locks the list while scanning it, since the server thread may be appending.
        waitUntil(10) { synchronized(requests) { requests.any { it.path!!.startsWith("/channels") } } }
        // A load that lasts a second shows the loading dialog
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS)
        val loading = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(loading.isShowing)
        // Releases the held /channels reply, and the import continues.
        hold.countDown()
        // Each list's tracks are fetched, the playlists stored, and the playlists tab shows them; the dialog is gone
        waitUntil(10) { playlistRows().containsAll(listOf("likes", "Road trip")) }
        assertTrue(!loading.isShowing)
        // Both list ids were requested as paths of their own to fetch their tracks.
        assertTrue(synchronized(requests) { requests.map { it.path } }.containsAll(listOf("/LL", "/PL1")))
        val channels = synchronized(requests) { requests.first { it.path!!.startsWith("/channels?part=contentDetails") } }
        assertEquals("Bearer tok", channels.getHeader("Authorization"))
    }

    @Test
    fun ly1_ly2_lyricsSearchOpensPageAndSelectionIsImported() {
        // The song is a file of the device's media store, which the scan at start puts in the library
        val song = File(app.getExternalFilesDir(null), "music/song.mp3").apply { parentFile!!.mkdirs(); writeText("mp3") }.path
        // Registers the mp3 as device media, so the library scan at start stores it as a track row
        // keyed by file_name.
        DeviceMedia.install(listOf(File(song)))
        start()
        waitUntil(10) { count("select count(*) from track where file_name = ?", song) == 1 }
        // ... and one of the user's playlists holds
        val mine = db().insert("playlist", null, android.content.ContentValues().apply { put("name", "Mine"); put("by_user", 1) })
        // Links the scanned track to the new playlist at position 0, looked up by file name.
        db().execSQL("insert into playlist_track (playlist_id, track_id, position) select ?, id, 0 from track where file_name = ?", arrayOf(mine, song))
        Options.playlistPosition = 0
        // The current playlist holds this one track at position 0, so the lyrics menu searches for
        // it.
        PlaybackController.currentPlaylist = Playlist(listOf(Track(song, "Song", "Singer")))
        shadowOf(activity).clickMenuItem(R.id.mm_lyrics)
        idle()
        val started = lastStarted()!!
        assertEquals(LyricsActivity::class.java.name, started.component?.className)
        // The query is the server's /lyrics/search?q= followed by "Singer+-+Song+": artist, " - ",
        // title and a trailing separator, form-encoded.
        assertEquals(server.url("/lyrics/search?q=").toString() + "Singer+-+Song+", started.getStringExtra("googleLyricsQuery"))
        // LY2: the page's selection menu shows Import in place of Copy; a click reads the selection into the track's lyrics
        val lyrics = Robolectric.buildActivity(LyricsActivity::class.java, started).setup().get()
        val webView = lyrics.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // Stands in for a page's text-selection menu with Copy (id 1), Paste (2) and Select all
        // (3). The app's WebView is expected to retitle item 1 to Import and hide item 3.
        val selection = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true.also {
                menu.add(0, 1, 0, android.R.string.copy); menu.add(0, 2, 0, android.R.string.paste); menu.add(0, 3, 0, android.R.string.selectAll)
            }
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = true
            override fun onDestroyActionMode(mode: ActionMode) {}
        }
        val mode = webView.startActionMode(selection, ActionMode.TYPE_FLOATING)!!
        // invalidate runs the prepare step again before the menu is checked.
        mode.invalidate()
        assertEquals(app.getString(R.string.import_lyrics_c_import_one_song_lyrics), mode.menu.findItem(1).title)
        assertTrue(!mode.menu.findItem(3).isVisible)
        mode.menu.performIdentifierAction(1, 0)
        // Answers the JavaScript the Import click evaluated. The value is JSON-quoted, as
        // evaluateJavascript returns it, and is stored unquoted as "La la la".
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"La la la\"")
        waitUntil(10) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.lyrics_updated) }
        assertEquals(1, count("select count(*) from track where file_name = ? and lyrics = ?", song, "La la la"))
        // Played again from the playlists tab, the song read back from the library shows its lyrics
        MainActivity.openPlaylists()
        waitUntil(10) { "Mine" in playlistRows() }
        val list = allFragments(activity.supportFragmentManager).filterIsInstance<PlaylistsFragment>().first { it.isResumed }.view as RecyclerView
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.pr_title).text == "Mine" }.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.plm_play_all))
        waitUntil(10) { PlaybackController.currentTrack().path == song }
        // The lyrics panel is expected to be visible after one tap of the button, starting from
        // lyrics turned off.
        Options.lyrics = false
        tapLyricsButton()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pv_lyrics_panel).visibility)
        val panel = activity.supportFragmentManager.findFragmentByTag("fragmentLyrics") as LyricsFragment
        assertTrue(panel.lyricsText.value, panel.lyricsText.value.contains("La la la"))
    }

    /** Opens the player sheet, as a user taps the mini player, and taps its lyrics button once it shows. */
    private fun tapLyricsButton() {
        // Clicking slide_panel opens the player sheet, where pv_lyrics appears.
        activity.findViewById<View>(R.id.slide_panel).performClick()
        waitUntil { activity.findViewById<View>(R.id.pv_lyrics).isShown }
        activity.findViewById<View>(R.id.pv_lyrics).performClick()
        idle()
    }

    /** LY3: the lyrics panel's Edit and Search buttons open the lyrics search of the song playing. */
    @Test
    fun ly3_lyricsPanelButtonsSearchTheSongsLyrics() {
        start()
        Options.lyrics = false
        Options.playlistPosition = 0
        // This track has no file path, only a title, an artist and lyrics already set.
        PlaybackController.currentPlaylist = Playlist(listOf(Track(title = "Song", artist = "Singer").apply { lyrics = "La la la" }))
        tapLyricsButton()
        // The panel is a ComposeView, and its first child is the composition's root, whose
        // semantics tree can be searched.
        val panel = (activity.supportFragmentManager.findFragmentByTag("fragmentLyrics")!!.view as ComposeView).getChildAt(0) as ViewRootForTest
        for (label in listOf(R.string.edit, R.string.lyrics_search_c_search_song_lyrics)) {
            // Passing true asks for the merged semantics tree, then takes the first node whose
            // text equals the button's label.
            val button = panel.semanticsOwner.getAllSemanticsNodes(true)
                .first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == app.getString(label) } == true }
            // Invokes the node's OnClick action directly, as a tap would.
            button.config[SemanticsActions.OnClick].action!!()
            idle()
            // Both buttons must open LyricsActivity with the same query built from artist and
            // title.
            val started = lastStarted()!!
            assertEquals(LyricsActivity::class.java.name, started.component?.className)
            assertEquals(server.url("/lyrics/search?q=").toString() + "Singer+-+Song+", started.getStringExtra("googleLyricsQuery"))
        }
    }

    @Test
    fun su1_su2_submitFormFromDrawerIsSentByMail() {
        start()
        // Runs the drawer's md_submit item without opening the drawer.
        activity.findViewById<NavigationView>(R.id.ma_navigation).menu.performIdentifierAction(R.id.md_submit, 0)
        val started = lastStarted()!!
        assertEquals(SubmitActivity::class.java.name, started.component?.className)
        val submit = Robolectric.buildActivity(SubmitActivity::class.java, started).setup().get()
        // The form is the first ViewGroup inside the content view's first child; each row is a
        // TextView whose text starts with its label.
        val form = (submit.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        fun row(label: Int) = (0 until form.childCount).map { form.getChildAt(it) as TextView }.first { it.text.startsWith(submit.getString(label)) }
        fun type(label: Int, text: String) {
            // A row click opens a dialog with one EditText. Its positive button writes the value,
            // and the row then reads "label: value".
            row(label).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            editTextOf(dialog).setText(text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // SU1: the file picker's choice and the typed values fill the form
        row(R.string.select_file).performClick()
        // The file row asks for an ACTION_CHOOSER result. Registering an input stream for the
        // picked content Uri lets the app read it.
        val pick = shadowOf(submit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val picked = Uri.parse("content://picker.test/media/demo.mp3")
        shadowOf(submit.contentResolver).registerInputStream(picked, "audio".byteInputStream())
        shadowOf(submit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        // filePath is set asynchronously, so the test polls until it ends in the picked file's
        // name.
        waitUntil(10) { submit.filePath.endsWith("demo.mp3") }
        type(R.string.first_name_description, "Ann")
        assertEquals(submit.getString(R.string.first_name_description) + ": Ann", row(R.string.first_name_description).text.toString())
        // SU2: Send checks the form one field at a time and names the first one missing
        row(R.string.submit_music).performClick()
        idle()
        assertEquals(submit.getString(R.string.submit_validation_enter_last_name), ShadowToast.getTextOfLatestToast())
        // With the whole form filled and agreed to, Send opens a mail to the submissions address with the file attached
        System.setProperty("atradio.submit_email", "music@vendor.test")
        type(R.string.last_name_description, "Lee")
        type(R.string.recording_title_description, "Demo song")
        type(R.string.description, "A quiet song about the sea, made at home.")
        type(R.string.recording_genre, "Folk")
        type(R.string.recording_links, "https://soundcloud.com/ann/demo")
        // All three agreement boxes must be checked for Send to go through.
        listOf(R.id.sm_agree_to_terms_checkbox, R.id.sm_have_rights_to_submit_checkbox, R.id.sm_agree_to_downloadable_checkbox)
            .forEach { submit.findViewById<android.widget.CheckBox>(it).isChecked = true }
        row(R.string.submit_music).performClick()
        idle()
        val mail = shadowOf(submit).nextStartedActivity!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("music@vendor.test"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The picked content Uri itself is attached as EXTRA_STREAM.
        assertEquals(picked, mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("* Last name: Lee"))
    }

    /**
     * Searches the dialog's decor view depth first and returns the first EditText; !! fails if the
     * dialog has none.
     */
    private fun editTextOf(dialog: AlertDialog): EditText {
        fun find(v: View): EditText? = if (v is EditText) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }
}

/** android.os.Process whose kill ends the caller with [ProcessKilled] instead, so the test's process goes on. */
@Implements(android.os.Process::class)
class StoppedProcess {
    companion object {
        @Implementation
        @JvmStatic
        fun killProcess(pid: Int): Unit = throw ProcessKilled()
    }
}

/**
 * An unchecked exception, so it passes through the app's call stack without declarations; i5 looks
 * for it in the cause chain.
 */
class ProcessKilled : RuntimeException()
