/*
 * Robolectric tests that put three ten-byte audio files under the Music directory, launch the main
 * activity and wait for the start-up scan to enter them in the track table. They then drive the
 * offline tab's folder browser, its row popup menus and an incoming share intent. Checks read the
 * browser adapter's names, PlaybackController.currentPlaylist, the services and activities the
 * shadow application records, and SQL counts on the library database. The playlist and
 * PlayerService.instance are static, so setUp and tearDown reset them to keep the tests
 * independent.
 */
package app.browser

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.database.DatabaseHelper
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import atradio.app.R
import com.at.DeviceMedia
import com.at.MainActivity
import com.at.ScreenViews.waitUntil
import com.at.components.options.Options
import com.at.player.PlayerService
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.util.concurrent.TimeUnit

/** B1-B2 the folder browser of the offline tab and its row menus; I6 a shared audio file of the library. */
@RunWith(RobolectricTestRunner::class)
class BrowserJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val music get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)

    @Before
    fun setUp() {
        // Order matters because the tests pick files by index: DeviceMedia.files is [Jazz/c.mp3,
        // Rock/a.mp3, Rock/b.mp3], so files[1] is Rock/a.mp3 and files[2] is Rock/b.mp3.
        DeviceMedia.install(listOf("Jazz/c.mp3", "Rock/a.mp3", "Rock/b.mp3").map { File(music, it).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) } })
        // Starts from an empty playlist so that checks of currentPlaylist see only what this test
        // played.
        PlaybackController.currentPlaylist = Playlist()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        // setup() takes the activity through create, start and resume, as a launcher start would.
        controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        // The scan at start fills the library from the media store
        waitUntil(10) { count("select count(*) from track where file_name like ?", music.path + "/%") == 3 }
    }

    @After
    fun tearDown() {
        // Closing the controller and clearing the static player state keep one test's service and
        // playlist from carrying into the next.
        controller.close()
        PlayerService.instance = null
        PlaybackController.currentPlaylist = Playlist()
    }

    /**
     * Runs the main-looper tasks due within the next 100 ms of simulated time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)

    /**
     * Returns the first column of the first row as an int, so it serves both for counts and for
     * reading the size column in l1; args are bound to the ? placeholders.
     */
    private fun count(sql: String, vararg args: String) =
        DatabaseHelper.databaseFor(app).readableDatabase.rawQuery(sql, args).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Flattens the fragment tree depth first, since the folder browser sits in a child fragment
     * manager of the tab page.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Opens the offline tab on its folders page, the page the user left it on. */
    private fun openFolders(): FolderBrowser {
        // Set before the tab opens, because the tab shows the page stored here.
        Options.localPageIndex = 2
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tabs)
        // The tab is found by its title rather than by a fixed position; !! fails the test if no
        // tab has that title.
        tabs.getTabAt(mainscreen.MainTabs.tabs.indexOfFirst { it.titleRes == R.string.offline_c_application })!!.select()
        idle()
        // single() fails when no browser is found or when more than one is.
        return all(activity.supportFragmentManager).filterIsInstance<FolderBrowser>().single()
    }

    /**
     * Stays null until the adapter exists, and null never equals an expected list, so waitUntil
     * keeps polling.
     */
    private fun names(browser: FolderBrowser) = browser.adapter?.items?.map { it.name }

    /** The row of [browser]'s list showing [name]. */
    private fun row(browser: FolderBrowser, name: String): View {
        // Relies on the list being the second child of the browser's root view.
        val list = (browser.rootItem as android.view.ViewGroup).getChildAt(1) as RecyclerView
        idle()
        // Only rows the RecyclerView has laid out are searched, and first() throws when none of
        // them shows the name.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.fbr_title).text == name }
    }

    @Test
    fun b1_foldersPageBrowsesTheLibraryAndPlaysAFile() {
        val browser = openFolders()
        // The top level lists the folders in name order, starting at the public Music directory.
        waitUntil(10) { names(browser) == listOf("Jazz", "Rock") }
        assertEquals(music.path, browser.path)
        row(browser, "Rock").performClick()
        waitUntil(10) { names(browser) == listOf("a.mp3", "b.mp3") }
        row(browser, "b.mp3").performClick()
        idle()
        // Playing b.mp3 queues its whole folder: files.drop(1) is [Rock/a.mp3, Rock/b.mp3].
        assertEquals(DeviceMedia.files.drop(1).map { it.path }, PlaybackController.currentPlaylist.tracks.map { it.path })
        assertEquals(PlayerService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Back walks up to the folder above
        @Suppress("DEPRECATION") activity.onBackPressed()
        waitUntil(10) { names(browser) == listOf("Jazz", "Rock") }
    }

    @Test
    fun b2_rowMenusOfFolderAndFile() {
        val browser = openFolders()
        waitUntil(10) { names(browser) == listOf("Jazz", "Rock") }
        // A file's menu: ringtone entries but no download; Share offers the file
        row(browser, "Rock").performClick()
        waitUntil(10) { names(browser) == listOf("a.mp3", "b.mp3") }
        row(browser, "a.mp3").findViewById<View>(R.id.fbr_menu).performClick()
        val filePopup = ShadowPopupMenu.getLatestPopupMenu()
        val fileMenu = filePopup.menu
        assertTrue(fileMenu.findItem(R.id.mnf_set_as_ringtone).isVisible && fileMenu.findItem(R.id.mnf_cut_ringtone).isVisible)
        assertFalse(fileMenu.findItem(R.id.mnf_download).isVisible)
        // Drains the activities started earlier so that the next one read is the share chooser.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // The menu item is picked by calling the popup's listener with it directly.
        shadowOf(filePopup).onMenuItemClickListener.onMenuItemClick(fileMenu.findItem(R.id.mnf_share))
        waitUntil(10) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared stream is files[1], Rock/a.mp3, as a file URI.
        assertEquals(Uri.fromFile(DeviceMedia.files[1]), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertEquals("audio/mpeg", share.type)
        @Suppress("DEPRECATION") activity.onBackPressed()
        waitUntil(10) { names(browser) == listOf("Jazz", "Rock") }
        // A folder's menu: no playing entries; Ignore takes its files out of the library, also for the scans after
        row(browser, "Jazz").findViewById<View>(R.id.fbr_menu).performClick()
        // Identity comparison waits until a new popup has replaced the file's popup.
        waitUntil(10) { ShadowPopupMenu.getLatestPopupMenu() !== filePopup }
        val folderPopup = ShadowPopupMenu.getLatestPopupMenu()
        val folderMenu = folderPopup.menu
        assertFalse(folderMenu.findItem(R.id.mnf_play).isVisible)
        assertTrue(folderMenu.findItem(R.id.mnf_ignore).isVisible)
        shadowOf(folderPopup).onMenuItemClickListener.onMenuItemClick(folderMenu.findItem(R.id.mnf_ignore))
        // The ignored folder leaves the list at once, without waiting for a rescan.
        assertEquals(listOf("Rock"), names(browser))
        waitUntil(10) { count("select count(*) from track where file_name like ?", music.path + "/Jazz/%") == 0 }
        val added = File(music, "Rock/d.mp3").apply { writeBytes(ByteArray(10)) }
        DeviceMedia.files += added
        // Notifying the audio URI triggers a rescan. Once the new file is in, Jazz still counting
        // zero shows that the ignore holds through later scans.
        app.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        waitUntil(10) { count("select count(*) from track where file_name = ?", added.path) == 1 }
        assertEquals(0, count("select count(*) from track where file_name like ?", music.path + "/Jazz/%"))
        // The row that moved up opens the menu of its own entry
        row(browser, "Rock").findViewById<View>(R.id.fbr_menu).performClick()
        waitUntil(10) { ShadowPopupMenu.getLatestPopupMenu() !== folderPopup }
        val rockPopup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(rockPopup).onMenuItemClickListener.onMenuItemClick(rockPopup.menu.findItem(R.id.mnf_ignore))
        assertEquals(emptyList<String>(), names(browser))
        // Ignoring the last folder removes every track under Music, including the d.mp3 added
        // above.
        waitUntil(10) { count("select count(*) from track where file_name like ?", music.path + "/%") == 0 }
    }

    /** L1: the library keeps each file's size, of audio and video files alike. */
    @Test
    fun l1_libraryKeepsTheFileSizes() {
        val video = File(music, "Clips/v.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(20)) }
        DeviceMedia.videos += video
        app.contentResolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)
        waitUntil(10) { count("select count(*) from track where file_name = ?", video.path) == 1 }
        // The files from setUp are ten bytes and the video is twenty, so the sizes read back are
        // 10 and 20.
        assertEquals(10, count("select size from track where file_name = ?", DeviceMedia.files[0].path))
        assertEquals(20, count("select size from track where file_name = ?", video.path))
    }

    @Test
    fun i6_sharedAudioOfTheMediaStorePlays() {
        // The shared content URI is read through the media store, which needs these media
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        val file = DeviceMedia.files[2]
        // The test expects this media store URI to resolve to files[2], Rock/b.mp3.
        val intent = Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/audio/media/3"))
        // The manifest must route ACTION_SEND of audio to MainActivity.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        controller.newIntent(intent)
        waitUntil(10) { PlaybackController.currentPlaylist.tracks.firstOrNull()?.path == file.path }
        // The title is the file name without its extension.
        assertEquals("b", PlaybackController.currentPlaylist.tracks[0].title)
        assertEquals(PlayerService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
