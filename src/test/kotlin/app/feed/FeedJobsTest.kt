package app.feed

import android.os.Looper
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import app.playlist.insertTracks
import app.repository.PlaylistRepository
import atradio.app.R
import com.at.AppLauncher
import com.at.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedJobsTest {
    private lateinit var activity: MainActivity
    private val server = MockWebServer()

    /** The app's database outlives a test here, so each test's lists get names of their own. */
    private val key = "list-" + java.util.UUID.randomUUID()
    private val query = "rock " + key

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/authors/")) MockResponse().setBody("""{"author_url":"https://video.example/@chan"}""")
                else MockResponse().setResponseCode(404)
        }
        server.start()
        System.setProperty("atradio.base_url", server.url("/").toString().trimEnd('/'))
        PlaylistRepository.defaultPlaylistId = -1L
        activity = AppLauncher.launch() as MainActivity
    }

    @After
    fun tearDown() {
        AppLauncher.close()
        server.shutdown()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun track(n: Int) = Track(title = "Song $n", artist = "Artist $n").apply { id = "t$n"; url = "https://example.invalid/$n" }

    /** F2: the drawer's bookmarks item opens the editable bookmarks list screen. */
    private fun openBookmarks(): PlayerFragment {
        activity.onNavigationItemSelected(RoboMenuItem(R.id.md_bookmarks))
        waitFor("bookmarks screen") { activity.fragmentRef?.get()?.isResumed == true }
        val fragment = activity.fragmentRef!!.get()!!
        waitFor("bookmarks load") { fragment.adapter.isLoaded && !fragment.adapter.isLoading }
        return fragment
    }

    /** A bookmarks screen showing [tracks] (and [query] when given), laid out. */
    private fun listWith(query: String = "", count: Int = 3): PlayerFragment {
        val fragment = openBookmarks()
        fragment.adapter.setSearchState(Playlist((1..count).map { track(it) }).apply { url = key; this.query = query })
        fragment.adapter.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun rowMenu(fragment: PlayerFragment, row: Int, item: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = fragment.view as RecyclerView
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<android.view.View>(R.id.play_menu)!!.performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(popup.menu.findItem(item).isVisible)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    private fun chip(fragment: PlayerFragment, text: Int): TextView {
        val header = (fragment.view as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView as android.view.ViewGroup
        return (0 until header.childCount).map { header.getChildAt(it) as TextView }.first { it.text == activity.getString(text) }
    }

    @Test
    fun bookmarksOpenFromDrawer() {
        val fragment = openBookmarks()
        assertEquals(8, fragment.adapter.pageType)
        assertTrue(fragment.adapter.isEditing)
        assertEquals(PlaylistRepository.defaultPlaylistId, fragment.adapter.searchState.id)
        assertEquals(activity.getString(R.string.bookmarks), activity.toolbar?.title)
    }

    /** F2: the bookmarks screen shows the tracks stored in the bookmarks list. */
    @Test
    fun bookmarksScreenShowsStoredBookmarks() {
        val id = PlaylistRepository.fetchDefaultId(activity, 17)
        app.database.DatabaseHelper.databaseFor(activity).writableDatabase.insertTracks(listOf(track(7)))
        PlaylistRepository.addTrack(activity, "t7", id, "")
        val fragment = openBookmarks()
        assertEquals(listOf("t7"), fragment.adapter.searchState.tracks.map { it.id })
    }

    /** F8/F9/F11: "to top" from a row's menu moves the track first and stores the new order. */
    @Test
    fun rowMenuMovesTrackToTopAndStoresList() {
        val fragment = listWith()
        rowMenu(fragment, 2, R.id.tm_top)
        assertEquals(listOf("t3", "t1", "t2"), fragment.adapter.searchState.tracks.map { it.id })
        waitFor("stored list") { PlaylistRepository.loadPlaylist(activity, key).tracks.size == 3 }
        assertEquals(listOf("t3", "t1", "t2"), PlaylistRepository.loadPlaylist(activity, key).tracks.map { it.id })
    }

    /** F9: removing a row and moving one to the bottom. */
    @Test
    fun rowMenuRemovesAndMovesToBottom() {
        val fragment = listWith()
        rowMenu(fragment, 0, R.id.tm_bottom)
        assertEquals(listOf("t2", "t3", "t1"), fragment.adapter.searchState.tracks.map { it.id })
        rowMenu(fragment, 1, R.id.tm_remove_from_current_playlist)
        assertEquals(listOf("t2", "t1"), fragment.adapter.searchState.tracks.map { it.id })
    }

    /** F10: "add to queue" puts the track in the player's list and tells so. */
    @Test
    fun rowMenuAddsToQueue() {
        val fragment = listWith()
        rowMenu(fragment, 1, R.id.tm_add_to_queue)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PlaybackController.currentPlaylist.tracks.any { it.id == "t2" })
        assertEquals(activity.getString(R.string.added_to).format(activity.getString(R.string.queue)), ShadowToast.getTextOfLatestToast())
    }

    /** F4: the tracks chip of a search's results opens the track search of its query. */
    @Test
    fun tracksChipOpensTrackSearch() {
        val fragment = listWith(query)
        chip(fragment, R.string.play_chip_tracks).performClick()
        waitFor("search screen") { activity.fragmentRef?.get().let { it != null && it !== fragment && it.isResumed } }
        val results = activity.fragmentRef!!.get()!!.adapter.searchState
        assertEquals(120, results.loadMode)
        assertEquals(query, results.query)
    }

    /** F4: the save chip, with media access allowed, keeps the shown results as a playlist named after the query. */
    @Test
    fun saveChipStoresResultsAsPlaylist() {
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val fragment = listWith(query)
        fragment.adapter.scheduleRefresh()
        waitFor("stored results") { PlaylistRepository.loadPlaylist(activity, key).tracks.size == 3 }
        chip(fragment, R.string.play_chip_save).performClick()
        val added = activity.getString(R.string.added_to).format(query)
        waitFor("saved playlist") { PlaylistRepository.loadPlaylist(activity, query).tracks.size == 3 && ShadowToast.getTextOfLatestToast() == added }
    }

    /** A1 -> F6: "go to artist" on a video row opens the results of the channel's handle. */
    @Test
    fun goToArtistOpensChannelResults() {
        val fragment = listWith()
        fragment.adapter.searchState.tracks[0].apply { url = "https://youtube.example/watch?v=abc"; link = "abc" }
        rowMenu(fragment, 0, R.id.tm_go_to_artist)
        waitFor("channel screen") { activity.fragmentRef?.get().let { it != null && it !== fragment && it.isResumed } }
        assertTrue(generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.any { it.path == "/authors/abc" })
        assertEquals("@chan", activity.fragmentRef!!.get()!!.adapter.searchState.url)
        assertEquals("Song 1", activity.toolbar?.title)
    }

    /** A1 -> F3: "go to artist" on a catalogue track opens the track's list, to be filled on load. */
    @Test
    fun goToArtistOfCatalogueTrackOpensItsList() {
        val fragment = listWith()
        fragment.adapter.searchState.tracks[1].id = "JAT_42"
        rowMenu(fragment, 1, R.id.tm_go_to_artist)
        waitFor("track screen") { activity.fragmentRef?.get().let { it != null && it !== fragment && it.isResumed } }
        val adapter = activity.fragmentRef!!.get()!!.adapter
        assertEquals("Song 2", activity.toolbar?.title)
        assertEquals(151, adapter.searchState.loadMode)
        assertTrue(adapter.pendingLoad is ResultCallback)
    }

    /** F7: scrolling to the end of a list asks for its next page. */
    @Test
    fun scrollToEndLoadsNextPage() {
        val fragment = listWith(count = 60)
        ShadowLog.clear()
        (fragment.view as RecyclerView).scrollBy(0, 100000)
        waitFor("next page asked for") { ShadowLog.getLogs().any { it.msg.startsWith("continuation_") } && !fragment.loadTriggered }
    }
}
