/*
 * Runs playlist, library-scan and playback jobs end to end under Robolectric. Each test seeds rows
 * straight into the app's SQLite tables, launches MainActivity through AppLauncher, and acts
 * through real menus, dialogs, touch events and drawer items. It then checks the tables, the shown
 * rows, toasts, and the services or activities the app asked to start. setUp empties the shared
 * tables and tearDown resets the static player state, so every test begins from the same empty
 * state. pick and confirm form a pair: pick remembers which dialog its menu item opened, and
 * confirm fills in and accepts that dialog.
 */
package app.playlist

import android.content.ContentValues
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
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
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.database.DatabaseHelper
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import app.repository.PlaylistRepository
import atradio.app.R
import com.at.AppLauncher
import com.at.DeviceMedia
import com.at.MainActivity
import com.at.ScreenViews.waitUntil
import com.at.components.options.Options
import com.at.player.PlayerService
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import playlist.PlaylistsFragment
import java.io.File

/** Playlist, library-scan and playback-task jobs run from their starts in the running app. */
@RunWith(RobolectricTestRunner::class)
class PlaylistJobsTest {
    /**
     * The Robolectric application: the source of the database, strings, the content resolver and
     * the shadow that records started services.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opened in setUp and shared by count and seed, so tests read and write the same database the
     * app uses.
     */
    private lateinit var db: SQLiteDatabase

    @Before
    fun setUp() {
        // The app's database lives as long as the process, here the test JVM: each test starts with no tracks, lists or queue.
        db = DatabaseHelper.databaseFor(app).writableDatabase
        // A null where clause deletes every row, so seeded ids and counts in each test start from
        // empty tables.
        listOf("track", "playlist", "playlist_track", "queue", "bookmark").forEach { db.delete(it, null, null) }
    }

    @After
    fun tearDown() {
        // The activity goes first; then the process-wide player instance and queue are reset,
        // otherwise the next test would start with this test's service and playlist.
        AppLauncher.close()
        PlayerService.instance = null
        PlaybackController.currentPlaylist = Playlist()
    }

    /**
     * Binds args to the ? placeholders and returns column 0 of the first row; callers pass only
     * count(*) queries, which always give one row, and use closes the cursor.
     */
    private fun count(sql: String, vararg args: String) = db.rawQuery(sql, args).use { it.moveToFirst(); it.getInt(0) }

    /** A playlist [name] of the user's holding the tracks stored under [keys], in order. */
    private fun seed(name: String, vararg keys: String): Long {
        // by_user = 1 marks the row as the user's list; the returned row id is what later queries
        // filter on.
        val id = db.insert("playlist", null, ContentValues().apply { put("name", name); put("by_user", 1) })
        keys.forEachIndexed { i, key ->
            db.execSQL("insert or ignore into track (file_name, title) values (?, ?)", arrayOf(key, "t$key"))
            // Looks up the track id by file_name and stores the key's index as position, so keys
            // JAT_1, JAT_2, JAT_1 give links at positions 0, 1 and 2, two of them to the same
            // track.
            db.execSQL("insert into playlist_track (playlist_id, track_id, position) select ?, id, ? from track where file_name = ?", arrayOf(id, i, key))
        }
        return id
    }

    /**
     * Depth-first flattening of each fragment followed by its children, so a PlaylistsFragment
     * nested inside another fragment's child manager is still found.
     */
    private fun fragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /** Opens the playlists tab and returns its list once [rows] rows show. */
    private fun openPlaylists(activity: MainActivity, rows: Int): RecyclerView {
        MainActivity.openPlaylists()
        lateinit var list: RecyclerView
        waitUntil {
            val fragment = fragments((activity as FragmentActivity).supportFragmentManager.fragments).firstOrNull { it is PlaylistsFragment && it.view != null }
            fragment?.let { list = it.view as RecyclerView }
            // Waits for both the adapter count and the laid-out child count to equal rows, so
            // getChildAt(index) in pick finds a real row view.
            fragment != null && list.adapter!!.itemCount == rows && list.childCount == rows
        }
        return list
    }

    /** The dialog the last [pick] opened (not one the app shows later on its own), until confirmed. */
    private var picked: android.app.Dialog? = null

    /** Taps row [index] of [list] and picks [itemId] in the playlist menu that opens. */
    private fun pick(list: RecyclerView, index: Int, itemId: Int) {
        // Tapping a playlist row opens its popup menu, which the shadow then hands back as the
        // latest one.
        list.getChildAt(index).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Counting shown dialogs before the click means the dialog at that index is the one this
        // menu item opened; getOrNull leaves picked null when the item opens none, e.g. play all.
        val shown = ShadowDialog.getShownDialogs().size
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        picked = ShadowDialog.getShownDialogs().getOrNull(shown)
        // Runs the work the menu item posted to the main looper before the test checks its
        // results.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirm(text: String? = null) {
        // Without a preceding pick, e.g. after the new-playlist button, the latest dialog is used;
        // clearing picked stops a later confirm from pressing a stale dialog.
        val dialog = picked ?: ShadowDialog.getLatestDialog()
        picked = null
        // Text goes into the first EditText found in the dialog's view tree; then the positive
        // button is pressed on the AppCompat or the platform AlertDialog, whichever this dialog
        // is.
        if (text != null) editText(dialog.window!!.decorView)!!.setText(text)
        (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            ?: (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search returning the first EditText, or null when the tree holds none.
     */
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
        // Cleared after launch, so nextStartedService below is the start caused by play all.
        shadowOf(app).clearStartedServices()
        pick(list, 0, R.id.plm_play_all)
        waitUntil { PlaybackController.currentPlaylist.title == "mix" }
        // The queued ids keep the seeded positions: JAT_1 at 0, then JAT_2.
        assertEquals(listOf("JAT_1", "JAT_2"), PlaybackController.currentPlaylist.tracks.map { it.id })
        assertEquals(PlayerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun renameStoresTheNameAndRefusesOneOver50Characters() {
        val id = seed("old")
        val activity = AppLauncher.launch() as MainActivity
        val list = openPlaylists(activity, 1)
        pick(list, 0, R.id.plm_rename_playlist)
        // 51 characters is one over the limit: a toast is shown and the stored name stays "old".
        confirm("x".repeat(51))
        assertEquals(app.getString(R.string.playlist_name_too_long), ShadowToast.getTextOfLatestToast())
        assertEquals(1, count("select count(*) from playlist where name = 'old'"))
        pick(list, 0, R.id.plm_rename_playlist)
        confirm("new")
        waitUntil { count("select count(*) from playlist where id = ? and name = 'new'", id.toString()) == 1 }
        // The row's title updates too, not only the table.
        waitUntil { list.getChildAt(0).findViewById<android.widget.TextView>(R.id.pr_title).text == "new" }
    }

    @Test
    fun deleteDuplicatesKeepsEachTrackOnceAndDeleteRemovesThePlaylist() {
        // Three links, two of them to JAT_1; removing duplicates should leave 2.
        val id = seed("dups", "JAT_1", "JAT_2", "JAT_1")
        // "other" shares the JAT_1 track row, so the check below proves only the picked playlist's
        // links were touched.
        seed("other", "JAT_1")
        val activity = AppLauncher.launch() as MainActivity
        val list = openPlaylists(activity, 2)
        // The test relies on row 0 being "dups", the first playlist seeded.
        pick(list, 0, R.id.plm_delete_duplicates)
        confirm()
        waitUntil { count("select count(*) from playlist_track where playlist_id = ?", id.toString()) == 2 }
        assertEquals(1, count("select count(*) from playlist_track where playlist_id != ?", id.toString()))
        pick(list, 0, R.id.plm_delete_playlist)
        confirm()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.playlist_deleted) }
        assertEquals(0, count("select count(*) from playlist_track where playlist_id = ?", id.toString()))
        // Only "other" remains in the playlist table, and the list shows one row.
        assertEquals(listOf("other"), db.rawQuery("select name from playlist", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() })
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun shareWritesThePlaylistFileAndOffersIt() {
        seed("road", "JAT_7")
        val activity = AppLauncher.launch() as MainActivity
        pick(openPlaylists(activity, 1), 0, R.id.plm_share_atlt)
        lateinit var chooser: android.content.Intent
        // The app starts a chooser; also captures it once it appears.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(android.content.Intent.EXTRA_STREAM)!!
        // Another app reads it through the app's file provider, with the permission the intent grants.
        assertEquals("content", uri.scheme)
        assertTrue(send.flags and android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val text = app.contentResolver.openInputStream(uri)!!.reader().readText()
        // The shared .atlt file starts with the playlist name on its own line and holds the seeded
        // track's title.
        assertTrue(uri.path!!.endsWith(".atlt") && text.startsWith("road\n") && "tJAT_7" in text)
    }

    /**
     * Reads every adapter position's title, so all rows must be laid out; the height check in the
     * drag test makes sure three rows fit.
     */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.pr_title).text.toString()
    }

    @Test
    fun draggingARowByItsHandleMovesThePlaylistAndTheOrderIsKept() {
        // Three empty playlists, shown as a, b, c.
        seed("a"); seed("b"); seed("c")
        val list = openPlaylists(AppLauncher.launch() as MainActivity, 3)
        // A finger on the first row's handle moves down by two rows, a row at a time, and lifts.
        val handleView = list.getChildAt(0).findViewById<View>(R.id.pr_handle)
        val handle = Rect().also { handleView.getDrawingRect(it) }
        // The handle's rectangle is moved from its own coordinates into the list's, so touches
        // land on the handle's center.
        list.offsetDescendantRectToMyCoords(handleView, handle)
        val rowHeight = list.getChildAt(0).height
        // More than four rows of room: the three rows fit, and the drag stays inside the list.
        assertTrue(list.height > 4 * rowHeight)
        // Every event shares this down time, so they form one gesture.
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, dy: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, handle.exactCenterX(), handle.exactCenterY() + dy, 0))
            // Advances the main-looper clock 100 ms after each event, so delayed work of the drag
            // runs between steps.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        touch(MotionEvent.ACTION_DOWN, 0f)
        // A 1 px move starts the drag, then 1.1 and 2.1 row heights carry the row past one
        // neighbour at a time; ending below the third row turns a, b, c into b, c, a.
        for (dy in listOf(1f, 1.1f * rowHeight, 2.1f * rowHeight)) touch(MotionEvent.ACTION_MOVE, dy)
        touch(MotionEvent.ACTION_UP, 2.1f * rowHeight)
        assertEquals(listOf("b", "c", "a"), titles(list))
        // The next start shows them in that order.
        waitUntil { count("select count(*) from playlist where position is not null") == 3 }
        AppLauncher.close()
        // A fresh launch reads the order back from the table.
        assertEquals(listOf("b", "c", "a"), titles(openPlaylists(AppLauncher.launch() as MainActivity, 3)))
    }

    @Test
    fun addToNewPlaylistStoresTheProviderTrack() {
        val activity = AppLauncher.launch() as MainActivity
        // The queue holds one provider track, and position 0 makes it the current track that the
        // menu item acts on.
        PlaybackController.currentPlaylist = Playlist(listOf(Track(title = "Song", artist = "Band").apply { id = "JAT_42" }))
        Options.playlistPosition = 0
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.mn_add_to_playlist))
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.apd_new_playlist) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.apd_new_playlist).performClick()
        // The new-playlist button replaces the chooser with a naming AlertDialog, which confirm
        // below fills in.
        waitUntil { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        confirm("fresh")
        waitUntil {
            // The provider id is stored as the track's file_name, linked to the new "fresh"
            // playlist.
            count("""select count(*) from playlist p join playlist_track pt on pt.playlist_id = p.id
                join track t on t.id = pt.track_id where p.name = 'fresh' and t.file_name = 'JAT_42'""") == 1
        }
        assertEquals("fresh", Options.lastModifiedPlaylistName)
    }

    @Test
    fun playlistsTabListsOnlyTheUsersPlaylistsNotTheListsTheAppKeeps() {
        // A device file gives the offline tab a track, so it creates its own list.
        deviceFile(true)
        seed("mine", "JAT_1")
        PlaylistRepository.defaultPlaylistId = -1L
        val activity = AppLauncher.launch() as MainActivity
        // The app keeps lists of its own in the playlist table: the bookmarks list and the offline tab's list of the device's tracks (no name).
        activity.onNavigationItemSelected(RoboMenuItem(R.id.md_bookmarks))
        // Waits until the bookmarks screen has created its list row.
        waitUntil { count("select count(*) from playlist where name = 'default_17'") == 1 }
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tabs)
        tabs.getTabAt(mainscreen.MainTabs.tabs.indexOfFirst { it.titleRes == R.string.offline_c_application })!!.select()
        // The offline tab's list is stored with an empty name.
        waitUntil { count("select count(*) from playlist where name = ''") == 1 }
        MainActivity.openPlaylists()
        lateinit var list: RecyclerView
        waitUntil {
            // lastOrNull with isResumed picks the currently shown playlists screen over any older
            // instance.
            val fragment = fragments((activity as FragmentActivity).supportFragmentManager.fragments).lastOrNull { it is PlaylistsFragment && it.isResumed }
            fragment?.let { list = it.view as RecyclerView }
            fragment != null && list.adapter!!.itemCount > 0 && list.childCount == list.adapter!!.itemCount
        }
        assertEquals(listOf("mine"), (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.pr_title).text.toString() })
    }

    /** J17, J16: a row's Bookmark keeps the playing track, and the drawer's bookmarks screen lists it. */
    @Test
    fun rowMenuBookmarkPutsThePlayingTrackOnTheBookmarksScreen() {
        val file = deviceFile(true)
        // Registers a 180 000 ms duration for the file's data source, so the shadow media player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(180_000, 0))
        val activity = AppLauncher.launch() as MainActivity
        val menu = offlineRowMenu(activity)
        // The row plays, the system starting the service asked for; then its menu bookmarks it.
        (menu.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric does not start services by itself, so the test builds the service from the
        // recorded intent and runs create and startCommand.
        Robolectric.buildService(PlayerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        pickInMenu(menu, R.id.tm_bookmark)
        assertEquals(app.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast())
        activity.onNavigationItemSelected(RoboMenuItem(R.id.md_bookmarks))
        // Page type 8 is the one the drawer's bookmarks item gives, as the Back test below also
        // waits for; the list must hold exactly the file.
        waitUntil { activity.fragmentRef?.get()?.adapter?.takeIf { it.pageType == 8 }?.searchState?.tracks?.map { it.path } == listOf(file.path) }
        assertEquals(app.getString(R.string.bookmarks), activity.toolbar?.title)
    }

    @Test
    fun stoppingTheMainScreenSavesTheQueueInOrder() {
        // Built directly rather than through AppLauncher, so the test controls the pause and stop
        // steps.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        PlaybackController.currentPlaylist = Playlist(listOf(Track(title = "B").apply { id = "JAT_2" }, Track(title = "A").apply { id = "JAT_1" }))
        // Stopping the screen triggers the save of the queue.
        controller.pause().stop()
        waitUntil { count("select count(*) from queue") == 2 }
        // Concatenated by queue position, JAT_2 comes first, so the stored order follows the
        // queue, not the ids.
        assertEquals("JAT_2,JAT_1", db.rawQuery("select group_concat(file_name) from (select t.file_name from queue q join track t on t.id = q.track_id order by q.position)", null).use { it.moveToFirst(); it.getString(0) })
        controller.close()
    }

    /** A file on the device, listed by [DeviceMedia] while it exists; it exists when [create]. */
    private fun deviceFile(create: Boolean) = File(app.filesDir, "Music/song.mp3").apply {
        parentFile!!.mkdirs()
        // With create false the file is deleted, yet its path is still installed, so DeviceMedia
        // reports it only once the file exists again.
        if (create) writeText("x") else delete()
        DeviceMedia.install(listOf(this))
    }

    /** Opens the offline tab and gives the menu button of its first row. */
    private fun offlineRowMenu(activity: MainActivity): View {
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tabs)
        tabs.getTabAt(mainscreen.MainTabs.tabs.indexOfFirst { it.titleRes == R.string.offline_c_application })!!.select()
        lateinit var menu: View
        waitUntil {
            val page = fragments((activity as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<velnevia.TracksPageFragment>().firstOrNull()
            // Waits for the first row's menu button in the offline tab's track list to exist.
            page?.listFragment?.view?.findViewById<View>(R.id.play_menu)?.also { menu = it } != null
        }
        return menu
    }

    private fun pickInMenu(menu: View, itemId: Int) {
        menu.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        // Runs the work the picked item posted before the test checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun localFileAddedToAnExistingPlaylistIsStoredAndPlayed() {
        val file = deviceFile(true)
        val id = seed("mine")
        val activity = AppLauncher.launch() as MainActivity
        pickInMenu(offlineRowMenu(activity), R.id.tm_add_to_playlist)
        lateinit var picker: android.widget.ListView
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<android.widget.ListView>(R.id.apd_list_items)?.also { picker = it }?.adapter != null }
        // Clicks the picker position whose PlaylistChoice is titled "mine".
        picker.performItemClick(null, (0 until picker.count).first { (picker.getItemAtPosition(it) as app.playlist.ui.PlaylistChoice).title == "mine" }, 0)
        // A local file is stored with its full path as file_name.
        waitUntil { count("select count(*) from playlist_track pt join track t on t.id = pt.track_id where pt.playlist_id = ? and t.file_name = ?", id.toString(), file.path) == 1 }
        assertEquals(app.getString(R.string.added_to).format("mine"), ShadowToast.getTextOfLatestToast())
        // Shown: the playlists tab lists it, and "play all" queues the file.
        MainActivity.openPlaylists()
        lateinit var list: RecyclerView
        // Index of the row titled "mine", or null while it is not yet shown.
        fun row() = (0 until list.childCount).firstOrNull { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.pr_title).text == "mine" }
        waitUntil { (fragments((activity as FragmentActivity).supportFragmentManager.fragments).firstOrNull { it is PlaylistsFragment }?.view as RecyclerView?)?.also { list = it }?.let { row() } != null }
        pick(list, row()!!, R.id.plm_play_all)
        waitUntil { PlaybackController.currentPlaylist.title == "mine" }
        // Play all queues the local file by its path.
        assertEquals(listOf(file.path), PlaybackController.currentPlaylist.tracks.map { it.path })
    }

    /** Issue 53 find 12: the drawer's lists show the playlists tab anew; Back from its first list leaves no older page behind, the exit panel shows. */
    @Test
    fun playlistsTabShownAnewKeepsNoOlderPagesForBack() {
        val activity = AppLauncher.launch() as MainActivity
        val drawer = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.ma_navigation).menu
        // History (page type 6), then bookmarks (8), each waited for until its page is resumed.
        for ((item, type) in listOf(R.id.md_history to 6, R.id.md_bookmarks to 8)) {
            drawer.performIdentifierAction(item, 0)
            waitUntil { activity.fragmentRef?.get()?.takeIf { it.isResumed }?.adapter?.pageType == type }
        }
        // Two Backs: if the history page were still behind bookmarks, the second press would show
        // it instead of the exit panel.
        repeat(2) { @Suppress("DEPRECATION") activity.onBackPressed(); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(activity.exitPanelShown)
    }

    /** Issue 53 find 18: the media watcher goes with the main screen: its observer is unregistered and its thread ends. */
    @Test
    fun closedMainScreenLeavesNoMediaWatcher() {
        fun threads() = Thread.getAllStackTraces().keys.filter { it.name == "PlaybackHandler" && it.isAlive }.toSet()
        // Threads alive before launch are left out, so only the watcher thread started by this
        // launch is checked.
        val before = threads()
        val activity = AppLauncher.launch() as MainActivity
        waitUntil { activity.mediaObserver != null }
        val observer = activity.mediaObserver!!
        val started = (threads() - before).also { assertTrue(it.isNotEmpty()) }
        AppLauncher.close()
        // After close, the observer is no longer registered on the audio content URI.
        assertTrue(observer !in shadowOf(app.contentResolver).getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
        waitUntil { started.none { it.isAlive } }
    }

    @Test
    fun mediaStoreChangeReachesTheWatcherWhichSyncsTheTrackTable() {
        // The path is known to DeviceMedia, but the file is absent, so the start-up scan finds
        // nothing.
        val file = deviceFile(false)
        AppLauncher.launch()
        val audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // The start-up scan has read the store (the file not there yet) and the watcher is registered.
        waitUntil { DeviceMedia.scans > 0 && shadowOf(app.contentResolver).getContentObservers(audio).isNotEmpty() }
        // Creating the file and notifying the store should make the watcher add a track row.
        file.writeText("x")
        app.contentResolver.notifyChange(audio, null)
        // The watcher rescans 500 ms (clock time) after the last change.
        waitUntil(100) { count("select count(*) from track where file_name = ?", file.path) == 1 }
        // Deleting the file and notifying again should remove that row.
        file.delete()
        app.contentResolver.notifyChange(audio, null)
        waitUntil(100) { count("select count(*) from track where file_name = ?", file.path) == 0 }
    }
}
