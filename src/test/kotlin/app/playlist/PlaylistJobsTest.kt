package app.playlist

import android.content.ContentValues
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.database.DatabaseHelper
import app.database.TransactionAction
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import app.repository.PlaylistRepository
import app.util.AppHelpers
import atradio.app.R
import com.at.AppLauncher
import com.at.DeviceMedia
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import playlist.PlaylistsFragment
import java.io.File

/** Playlist, library-scan and playback-task jobs run from their starts in the running app. */
@RunWith(RobolectricTestRunner::class)
class PlaylistJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: SQLiteDatabase

    @Before
    fun setUp() {
        // One database helper serves the process: each test opens the database of its own app.
        DatabaseHelper::class.java.getDeclaredField("helper").apply { isAccessible = true }.set(null, null)
        db = DatabaseHelper.databaseFor(app).writableDatabase
    }

    @After
    fun tearDown() = AppLauncher.close()

    /** Polls [cond] for up to 20 s, idling the main looper; [stepMs] > 0 also moves the clock on that far each round. */
    private fun waitUntil(stepMs: Long = 0, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            if (stepMs > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs)) else shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    private fun count(sql: String, vararg args: String) = db.rawQuery(sql, args).use { it.moveToFirst(); it.getInt(0) }

    /** A playlist [name] of the user's holding the tracks stored under [keys], in order. */
    private fun seed(name: String, vararg keys: String): Long {
        val id = db.insert("playlist", null, ContentValues().apply { put("name", name); put("by_user", 1) })
        keys.forEachIndexed { i, key ->
            db.execSQL("insert or ignore into track (file_name, title) values (?, ?)", arrayOf(key, "t$key"))
            db.execSQL("insert into playlist_track (playlist_id, track_id, position) select ?, id, ? from track where file_name = ?", arrayOf(id, i, key))
        }
        return id
    }

    private fun fragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /** Opens the playlists tab and returns its list once [rows] rows show. */
    private fun openPlaylists(activity: MainActivity, rows: Int): RecyclerView {
        MainActivity.openPlaylists()
        lateinit var list: RecyclerView
        waitUntil {
            val fragment = fragments((activity as FragmentActivity).supportFragmentManager.fragments).firstOrNull { it is PlaylistsFragment && it.view != null }
            fragment?.let { list = it.view as RecyclerView }
            fragment != null && list.adapter!!.itemCount == rows && list.childCount == rows
        }
        return list
    }

    /** The dialog the last [pick] opened (not one the app shows later on its own), until confirmed. */
    private var picked: android.app.Dialog? = null

    /** Taps row [index] of [list] and picks [itemId] in the playlist menu that opens. */
    private fun pick(list: RecyclerView, index: Int, itemId: Int) {
        list.getChildAt(index).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val shown = ShadowDialog.getShownDialogs().size
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        picked = ShadowDialog.getShownDialogs().getOrNull(shown)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirm(text: String? = null) {
        val dialog = picked ?: ShadowDialog.getLatestDialog()
        picked = null
        if (text != null) editText(dialog.window!!.decorView)!!.setText(text)
        (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            ?: (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun playAllQueuesThePlaylistAndStartsThePlayer() {
        seed("mix", "JAT_1", "JAT_2")
        val activity = AppLauncher.launch() as MainActivity
        val list = openPlaylists(activity, 1)
        shadowOf(app).clearStartedServices()
        pick(list, 0, R.id.plm_play_all)
        waitUntil { PlaybackController.currentPlaylist.title == "mix" }
        assertEquals(listOf("JAT_1", "JAT_2"), PlaybackController.currentPlaylist.tracks.map { it.id })
        assertEquals(PlayerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun renameStoresTheNameAndRefusesOneOver50Characters() {
        val id = seed("old")
        val activity = AppLauncher.launch() as MainActivity
        val list = openPlaylists(activity, 1)
        pick(list, 0, R.id.plm_rename_playlist)
        confirm("x".repeat(51))
        assertEquals(app.getString(R.string.playlist_name_too_long), ShadowToast.getTextOfLatestToast())
        assertEquals(1, count("select count(*) from playlist where name = 'old'"))
        pick(list, 0, R.id.plm_rename_playlist)
        confirm("new")
        waitUntil { count("select count(*) from playlist where id = ? and name = 'new'", id.toString()) == 1 }
        waitUntil { list.getChildAt(0).findViewById<android.widget.TextView>(R.id.pr_title).text == "new" }
    }

    @Test
    fun deleteDuplicatesKeepsEachTrackOnceAndDeleteRemovesThePlaylist() {
        val id = seed("dups", "JAT_1", "JAT_2", "JAT_1")
        seed("other", "JAT_1")
        val activity = AppLauncher.launch() as MainActivity
        val list = openPlaylists(activity, 2)
        pick(list, 0, R.id.plm_delete_duplicates)
        confirm()
        waitUntil { count("select count(*) from playlist_track where playlist_id = ?", id.toString()) == 2 }
        assertEquals(1, count("select count(*) from playlist_track where playlist_id != ?", id.toString()))
        pick(list, 0, R.id.plm_delete_playlist)
        confirm()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.playlist_deleted) }
        assertEquals(0, count("select count(*) from playlist_track where playlist_id = ?", id.toString()))
        assertEquals(listOf("other"), db.rawQuery("select name from playlist", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() })
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun shareWritesThePlaylistFileAndOffersIt() {
        seed("road", "JAT_7")
        val activity = AppLauncher.launch() as MainActivity
        pick(openPlaylists(activity, 1), 0, R.id.plm_share_atlt)
        lateinit var chooser: android.content.Intent
        waitUntil { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        val uri = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(android.content.Intent.EXTRA_STREAM)!!
        val text = File(uri.path!!).readText()
        assertTrue(uri.path!!.endsWith(".atlt") && text.startsWith("road\n") && "tJAT_7" in text)
    }

    @Test
    fun dragHandleStartsTheDragOfItsRow() {
        seed("a"); seed("b")
        val activity = AppLauncher.launch() as MainActivity
        val list = openPlaylists(activity, 2)
        val handle = list.getChildAt(1).findViewById<View>(R.id.pr_handle)
        handle.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val fragment = fragments((activity as FragmentActivity).supportFragmentManager.fragments).first { it is PlaylistsFragment }
        val helper = PlaylistsFragment::class.java.getDeclaredField("touchHelper").apply { isAccessible = true }.get(fragment)
        val selected = ItemTouchHelper::class.java.getDeclaredField("mSelected").apply { isAccessible = true }.get(helper)
        assertEquals(list.getChildViewHolder(list.getChildAt(1)), selected)
    }

    @Test
    fun addToNewPlaylistStoresTheProviderTrack() {
        val activity = AppLauncher.launch() as MainActivity
        PlaybackController.currentPlaylist = Playlist(listOf(Track(title = "Song", artist = "Band").apply { id = "JAT_42" }))
        Options.playlistPosition = 0
        activity.onOptionsItemSelected(RoboMenuItem(R.id.mn_add_to_playlist))
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.apd_new_playlist) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.apd_new_playlist).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        confirm("fresh")
        waitUntil {
            count("""select count(*) from playlist p join playlist_track pt on pt.playlist_id = p.id
                join track t on t.id = pt.track_id where p.name = 'fresh' and t.file_name = 'JAT_42'""") == 1
        }
        assertEquals("fresh", Options.lastModifiedPlaylistName)
    }

    @Test
    fun playlistsTabListsOnlyTheUsersPlaylistsNotTheListsTheAppKeeps() {
        deviceFile(true)
        seed("mine", "JAT_1")
        PlaylistRepository.defaultPlaylistId = -1L
        val activity = AppLauncher.launch() as MainActivity
        // The app keeps lists of its own in the playlist table: the bookmarks list and the offline tab's list of the device's tracks (no name).
        activity.onNavigationItemSelected(RoboMenuItem(R.id.md_bookmarks))
        waitUntil { count("select count(*) from playlist where name = 'default_17'") == 1 }
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tabs)
        tabs.getTabAt(mainscreen.MainTabs.tabs.indexOfFirst { it.titleRes == R.string.offline_c_application })!!.select()
        waitUntil { count("select count(*) from playlist where name = ''") == 1 }
        MainActivity.openPlaylists()
        lateinit var list: RecyclerView
        waitUntil {
            val fragment = fragments((activity as FragmentActivity).supportFragmentManager.fragments).lastOrNull { it is PlaylistsFragment && it.isResumed }
            fragment?.let { list = it.view as RecyclerView }
            fragment != null && list.adapter!!.itemCount > 0 && list.childCount == list.adapter!!.itemCount
        }
        assertEquals(listOf("mine"), (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.pr_title).text.toString() })
    }

    @Test
    fun bookmarkStoresTheCurrentTrackAndPosition() {
        val activity = AppLauncher.launch() as MainActivity
        PlaybackController.currentPlaylist = Playlist(listOf(Track(title = "A").apply { id = "JAT_1" }, Track(title = "B").apply { id = "JAT_2" }))
        Options.playlistPosition = 1
        Options.positionMs = 61000L
        Options.playlistId = 5L
        AppHelpers.addBookmark(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast())
        waitUntil { count("select count(*) from bookmark where track_id = 'JAT_2' and playlist_id = 5 and position_ms = 61000") == 1 }
    }

    @Test
    fun stoppingTheMainScreenSavesTheQueueInOrder() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        PlaybackController.currentPlaylist = Playlist(listOf(Track(title = "B").apply { id = "JAT_2" }, Track(title = "A").apply { id = "JAT_1" }))
        controller.pause().stop()
        waitUntil { count("select count(*) from queue") == 2 }
        assertEquals("JAT_2,JAT_1", db.rawQuery("select group_concat(file_name) from (select t.file_name from queue q join track t on t.id = q.track_id order by q.position)", null).use { it.moveToFirst(); it.getString(0) })
        controller.close()
    }

    @Test
    fun failedTransactionRollsBackAndIsReported() {
        runBlocking {
            TransactionAction(app) {
                it.execSQL("insert into playlist (name) values ('half')")
                it.execSQL("insert into nowhere values (1)")
            }()
        }
        assertEquals(0, count("select count(*) from playlist"))
        val kept = File(com.google.firebase.FirebaseApp.getInstance().applicationContext.filesDir, ".crashlytics.v3")
        waitUntil { kept.walk().any { it.isFile && "AtDbTransactionException" in it.readText() } }
    }

    /** A file on the device, listed by [DeviceMedia] while it exists; it exists when [create]. */
    private fun deviceFile(create: Boolean) = File(app.filesDir, "Music/song.mp3").apply {
        parentFile!!.mkdirs()
        if (create) writeText("x") else delete()
        DeviceMedia.install(listOf(this))
    }

    @Test
    fun localFileAddedToAnExistingPlaylistIsStoredAndPlayed() {
        val file = deviceFile(true)
        val id = seed("mine")
        val activity = AppLauncher.launch() as MainActivity
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tabs)
        tabs.getTabAt(mainscreen.MainTabs.tabs.indexOfFirst { it.titleRes == R.string.offline_c_application })!!.select()
        lateinit var menu: View
        waitUntil {
            val page = fragments((activity as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<velnevia.TracksPageFragment>().firstOrNull()
            page?.adapterHolder?.view?.findViewById<View>(R.id.play_menu)?.also { menu = it } != null
        }
        menu.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.tm_add_to_playlist))
        lateinit var picker: android.widget.ListView
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<android.widget.ListView>(R.id.apd_list_items)?.also { picker = it }?.adapter != null }
        picker.performItemClick(null, (0 until picker.count).first { (picker.getItemAtPosition(it) as app.playlist.ui.SearchItem).title == "mine" }, 0)
        waitUntil { count("select count(*) from playlist_track pt join track t on t.id = pt.track_id where pt.playlist_id = ? and t.file_name = ?", id.toString(), file.path) == 1 }
        assertEquals(app.getString(R.string.added_to).format("mine"), ShadowToast.getTextOfLatestToast())
        // Shown: the playlists tab lists it, and "play all" queues the file.
        MainActivity.openPlaylists()
        lateinit var list: RecyclerView
        fun row() = (0 until list.childCount).firstOrNull { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.pr_title).text == "mine" }
        waitUntil { (fragments((activity as FragmentActivity).supportFragmentManager.fragments).firstOrNull { it is PlaylistsFragment }?.view as RecyclerView?)?.also { list = it }?.let { row() } != null }
        pick(list, row()!!, R.id.plm_play_all)
        waitUntil { PlaybackController.currentPlaylist.title == "mine" }
        assertEquals(listOf(file.path), PlaybackController.currentPlaylist.tracks.map { it.path })
    }

    @Test
    fun mediaStoreChangeReachesTheWatcherWhichSyncsTheTrackTable() {
        val file = deviceFile(false)
        AppLauncher.launch()
        val audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // The start-up scan has read the store (the file not there yet) and the watcher is registered.
        waitUntil { DeviceMedia.scans > 0 && shadowOf(app.contentResolver).getContentObservers(audio).isNotEmpty() }
        file.writeText("x")
        app.contentResolver.notifyChange(audio, null)
        // The watcher rescans 500 ms (clock time) after the last change.
        waitUntil(100) { count("select count(*) from track where file_name = ?", file.path) == 1 }
        file.delete()
        app.contentResolver.notifyChange(audio, null)
        waitUntil(100) { count("select count(*) from track where file_name = ?", file.path) == 0 }
    }
}
