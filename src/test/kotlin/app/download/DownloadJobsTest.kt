/*
 * Robolectric tests that run the app against a mock web server and queue its answers per request
 * path. They act through a track row's popup menu, the main menu's Dropbox entry, the player sheet
 * and the locale option. They check the requests the server recorded, files written under external
 * storage, notifications, toasts, the toolbar title and the stored Dropbox credential. The server,
 * the answer queues and the request log belong to each test instance; tearDown closes the launched
 * app, clears the static player and shuts the server down.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.artist.Track
import app.browser.FolderBrowser
import com.at.components.options.Options
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.oauth.DbxCredential
import android.content.Intent
import androidx.test.platform.app.InstrumentationRegistry
import atradio.app.R
import com.at.AppLauncher
import com.at.MainActivity
import com.at.ScreenViews
import com.at.ScreenViews.waitUntil
import com.at.player.PlayerService
import extensions.trackPage
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import pages.TrackListPage
import java.io.File

/** D1-D3, X4: download and delete a track from its row's menu; browse a linked Dropbox; the chosen language. */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    private lateinit var main: MainActivity
    /**
     * Holds the answers queued per lookup key, consumed from the front as the dispatcher below
     * does.
     */
    private val responses = HashMap<String, MutableList<MockResponse>>()
    /**
     * Copy-on-write because requests are added on the server's thread while the test thread
     * filters them.
     */
    private val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()
    private val server = ScreenViews.serve { request ->
        requests.add(request)
        // A Dropbox folder's list is answered by the folder it asks for (see dropboxFolder)
        val folder = Regex("\"path\":\"([^\"]*)\"").find(request.body.peek().readUtf8())?.groupValues?.get(1)
        // The key is the request path plus the folder without its trailing slash, falling back to
        // the path alone. A queue holding more than one answer gives up its head, while its last
        // answer is returned for every later request. For example, two queued 500s for lost.mp3
        // answer the first request with one and every later request with the other. A path with
        // nothing queued gets 404.
        synchronized(responses) { (responses[request.path + folder.orEmpty().trimEnd('/')] ?: responses[request.path])?.let { if (it.size > 1) it.removeAt(0) else it.firstOrNull() } }
            ?: MockResponse().setResponseCode(404)
    }

    /**
     * Replaces any queue already stored for the path.
     */
    private fun serve(path: String, vararg answers: MockResponse) = responses.put(path, answers.toMutableList())
    /**
     * Matches the full recorded path, query included.
     */
    private fun requestsTo(path: String) = requests.filter { it.path == path }

    @After
    fun tearDown() {
        AppLauncher.close()
        PlayerService.instance = null
        server.shutdown()
    }

    /**
     * Runs every main-looper task due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Shows [track] in a list page of the running app and picks [itemId] from its row's menu. */
    private fun pickFromRowMenu(track: Track, itemId: Int) {
        main = AppLauncher.launch() as MainActivity
        // Shows a list page titled "Songs" that holds just this track.
        trackPage(TrackListPage(listOf(track)), main, "Songs")
        idle()
        // The activity's reference to the fragment on show; !! fails the test if there is none.
        val fragment = main.fragmentRef!!.get()!!
        val list = fragment.requireView() as RecyclerView
        // Measuring and laying out at 1080 × 2000 makes the RecyclerView bind its rows; without
        // that, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        val row = list.findViewHolderForAdapterPosition(fragment.adapter.items.indexOf(track))!!
        row.itemView.findViewById<View>(R.id.play_menu).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu item is picked by calling the popup's listener with it.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    @Test
    fun downloadWritesFileAndNotifies() {
        serve("/files/night.mp3", MockResponse().setBody("mp3-bytes"))
        val track = Track(title = "Night Drive", artist = "Lumen").apply { url = server.url("/files/night.mp3").toString() }
        pickFromRowMenu(track, R.id.tm_download)
        // Downloads are named "artist - title.mp3" under Music/atplayer, here Lumen - Night
        // Drive.mp3.
        val file = File(Environment.getExternalStorageDirectory(), "Music/atplayer/Lumen - Night Drive.mp3")
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil { notifications.allNotifications.isNotEmpty() }
        // Exactly one request: a successful download is fetched only once.
        assertEquals(1, requestsTo("/files/night.mp3").size)
        assertEquals("mp3-bytes", file.readText())
        // After the download the track points at the saved file.
        assertEquals(file.path, track.path)
        assertEquals("Night Drive", notifications.allNotifications.single().extras.getCharSequence("android.title").toString())
    }

    @Test
    fun downloadedPodcastNotifiesWithItsPicture() {
        serve("/files/ep1.mp3", MockResponse().setBody("mp3-bytes"))
        serve("/img/ep1.png", MockResponse().setBody("png-bytes"))
        val track = Track(title = "Episode 1", artist = "Podcast: Talk").apply { id = "POD_1"; url = server.url("/files/ep1.mp3").toString(); thumbnail = server.url("/img/ep1.png").toString() }
        pickFromRowMenu(track, R.id.tm_download)
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications.single()
        // The "Podcast: " prefix of the artist is dropped from the notification text, leaving
        // Talk.
        assertEquals("Talk", shown.extras.getCharSequence("android.text").toString())
        assertTrue(shown.getLargeIcon() != null)
    }

    @Test
    fun downloadIsTriedTwiceThenReported() {
        // Two failing answers are queued, one for each expected attempt.
        serve("/files/lost.mp3", MockResponse().setResponseCode(500), MockResponse().setResponseCode(500))
        val track = Track(title = "Lost", artist = "Lumen").apply { url = server.url("/files/lost.mp3").toString() }
        pickFromRowMenu(track, R.id.tm_download)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // Two attempts are made, then a toast shows the error string, " - " and the title, and no
        // file is left behind.
        assertEquals(2, requestsTo("/files/lost.mp3").size)
        assertEquals(main.getString(R.string.error) + " - Lost", ShadowToast.getTextOfLatestToast())
        assertFalse(File(Environment.getExternalStorageDirectory(), "Music/atplayer/Lumen - Lost.mp3").exists())
    }

    @Test
    fun deleteRemovesLocalFile() {
        val file = File(Environment.getExternalStorageDirectory(), "Music/old.mp3").apply { parentFile!!.mkdirs(); writeText("x") }
        pickFromRowMenu(Track(path = file.path, title = "Old"), R.id.tm_delete)
        // Runs pending main-looper work before the check.
        idle()
        assertFalse(file.exists())
    }

    /** Dropbox's answer to a list of the folder [path]: an entry per name, folders for names without an extension. */
    private fun dropboxFolder(path: String, vararg names: String) = serve("/2/files/list_folder$path", MockResponse().setBody(names.joinToString(",", """{"entries":[""", """],"cursor":"c","has_more":false}""") {
        // A dot in the name makes a file entry with size and dates; any other name makes a folder
        // entry.
        if ('.' in it) """{".tag":"file","name":"$it","id":"id:$it","path_lower":"$path/$it","path_display":"$path/$it","client_modified":"2020-01-01T00:00:00Z","server_modified":"2020-01-01T00:00:00Z","rev":"0123456789abc","size":10}"""
        else """{".tag":"folder","name":"$it","id":"id:$it","path_lower":"$path/$it","path_display":"$path/$it"}"""
    }))

    @Test
    fun linkedDropboxFoldersAreBrowsedUnderTheirTitle() { // D3, J37
        // Links an account: a stored credential with access token tok and a far-off expiry.
        Options.dropbox = DbxCredential.Writer.writeToString(DbxCredential("tok", Long.MAX_VALUE / 2, "refresh", "key"))
        // The root folder has an empty path, so its key is the bare list_folder path.
        dropboxFolder("", "Jazz", "song.mp3")
        dropboxFolder("/Jazz", "blue.mp3")
        main = AppLauncher.launch() as MainActivity
        // With a credential stored, the main menu's Dropbox entry opens the browser.
        shadowOf(main).clickMenuItem(R.id.mm_dropbox_downloader)
        // Flattens the fragment tree depth first, since the browser may sit in a child fragment
        // manager.
        fun browsers(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + browsers(it.childFragmentManager) }
        waitUntil { browsers(main.supportFragmentManager).any { it is FolderBrowser } }
        val browser = browsers(main.supportFragmentManager).single { it is FolderBrowser } as FolderBrowser
        // The list is the second child of the browser's root view.
        val list = (browser.rootItem as android.view.ViewGroup).getChildAt(1) as RecyclerView
        val toolbar = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.ma_toolbar)
        fun rows(): List<String> {
            // Advances the clock 250 ms in five steps so that loads and layout finish before the
            // rows are read.
            repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.fbr_title).text.toString() }
        }
        waitUntil { rows() == listOf("Jazz", "song.mp3") }
        // The first list request authorises with the stored access token.
        assertEquals("Bearer tok", requestsTo("/2/files/list_folder").first().getHeader("Authorization"))
        assertEquals("Dropbox", toolbar.title.toString())
        val jazz = list.getChildAt(0)
        // The row must be shown and on screen, not only attached.
        assertTrue(jazz.isShown && jazz.getGlobalVisibleRect(android.graphics.Rect()))
        jazz.performClick()
        waitUntil { rows() == listOf("blue.mp3") }
        // The title stays Dropbox inside subfolders.
        assertEquals("Dropbox", toolbar.title.toString())
        // Back goes up a folder; from the top it leaves Dropbox
        @Suppress("DEPRECATION") main.onBackPressed()
        waitUntil { rows() == listOf("Jazz", "song.mp3") }
        assertEquals("Dropbox", toolbar.title.toString())
        @Suppress("DEPRECATION") main.onBackPressed()
        // Back at the top closes the browser but leaves the activity running.
        waitUntil { browsers(main.supportFragmentManager).none { it is FolderBrowser } }
        assertFalse(main.isFinishing)
    }

    @Test
    fun dropboxFilePlaysAndDownloadsAsAudio() { // D3, D1, X6
        Options.dropbox = DbxCredential.Writer.writeToString(DbxCredential("tok", Long.MAX_VALUE / 2, "refresh", "key"))
        val file = """{".tag":"file","name":"song.mp3","id":"id:1","path_lower":"/song.mp3","path_display":"/song.mp3",""" +
            """"client_modified":"2020-01-01T00:00:00Z","server_modified":"2020-01-01T00:00:00Z","rev":"0123456789abc","size":10}"""
        val stream = server.url("/stream/song.mp3").toString()
        serve("/2/files/list_folder", MockResponse().setBody("""{"entries":[$file],"cursor":"c","has_more":false}"""))
        // The temporary link points the player at the mock server's stream.
        serve("/2/files/get_temporary_link", MockResponse().setBody("""{"metadata":$file,"link":"$stream"}"""))
        // Downloading goes through a shared link: the ?dl=0 form answers with an HTML page and the
        // ?dl=1 form with the file's bytes, which the saved file must hold.
        serve("/2/sharing/create_shared_link", MockResponse().setBody("""{"url":"${server.url("/s/song.mp3")}?dl=0","visibility":{".tag":"public"},"path":"/song.mp3"}"""))
        serve("/s/song.mp3?dl=0", MockResponse().setBody("<html>song.mp3</html>"))
        serve("/s/song.mp3?dl=1", MockResponse().setBody("mp3-bytes"))
        // Registers the stream with ShadowMediaPlayer with a duration of 60 000 ms so the player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), ShadowMediaPlayer.MediaInfo(60_000, 0))
        main = AppLauncher.launch() as MainActivity
        shadowOf(main).clickMenuItem(R.id.mm_dropbox_downloader)
        fun browsers(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + browsers(it.childFragmentManager) }
        waitUntil { browsers(main.supportFragmentManager).any { it is FolderBrowser } }
        val browser = browsers(main.supportFragmentManager).single { it is FolderBrowser } as FolderBrowser
        val list = (browser.rootItem as android.view.ViewGroup).getChildAt(1) as RecyclerView
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // The system starts the player service asked for
        Robolectric.buildService(PlayerService::class.java, shadowOf(main.application).nextStartedService).create().startCommand(0, 1)
        waitUntil { PlayerService.isPlaying() }
        // The player plays the temporary link, not the shared one.
        assertEquals(DataSource.toDataSource(stream), shadowOf(PlayerService.session).dataSource)
        // The player sheet opened, its download button
        main.findViewById<View>(R.id.slide_panel).performClick()
        waitUntil { main.findViewById<View>(R.id.pv_download).isShown }
        main.findViewById<View>(R.id.pv_download).performClick()
        // Dropbox downloads go to a Dropbox folder under Music/atplayer and keep the file name.
        val saved = File(Environment.getExternalStorageDirectory(), "Music/atplayer/Dropbox/song.mp3")
        // The file is made before its bytes come
        waitUntil { saved.exists() && saved.readText() == "mp3-bytes" }
    }

    @Test
    fun unlinkedDropboxStartsSignIn() {
        main = AppLauncher.launch() as MainActivity
        // Drains the activities started at launch so that the next one read comes from the menu
        // click.
        while (shadowOf(main.application).nextStartedActivity != null) Unit
        shadowOf(main).clickMenuItem(R.id.mm_dropbox_downloader)
        val signIn = shadowOf(main.application).nextStartedActivity
        // Without a credential, the menu entry starts the Dropbox SDK's sign-in activity.
        assertEquals(AuthActivity::class.java.name, signIn.component?.className)
        // Dropbox's sign-in answers; back on the main screen the credential is kept and the folder listed.
        serve("/2/files/list_folder", MockResponse().setBody("""{"entries":[],"cursor":"c","has_more":false}"""))
        // The sign-in result the app picks up on resume; ACCESS_SECRET carries the token tok that
        // the checks below expect.
        AuthActivity.result = Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "tok").putExtra("UID", "1").putExtra("REFRESH_TOKEN", "refresh")
            .putExtra("EXPIRES_AT", Long.MAX_VALUE / 2).putExtra("CONSUMER_KEY", "atradio")
        // Pausing and then resuming the activity is what makes it collect the sign-in result.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(main); callActivityOnResume(main) }
        waitUntil { requestsTo("/2/files/list_folder").isNotEmpty() }
        assertEquals("Bearer tok", requestsTo("/2/files/list_folder").first().getHeader("Authorization"))
        // The credential kept in Options holds the token from the sign-in result.
        assertEquals("tok", DbxCredential.Reader.readFully(Options.dropbox).accessToken)
    }

    @Test
    fun chosenLanguageAndRegionApplyToTheScreens() {
        // Options.locale takes the resource qualifier form, here language pt and region BR.
        Options.locale = "pt-rBR"
        // The test expects launch to apply the option to the activity's configuration.
        val locale = AppLauncher.launch().resources.configuration.locales[0]
        assertEquals("pt", locale.language)
        assertEquals("BR", locale.country)
    }
}
