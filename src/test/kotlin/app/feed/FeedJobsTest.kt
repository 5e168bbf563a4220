package app.feed

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.playback.tasks.PlaybackController
import app.repository.PlaylistRepository
import atradio.app.R
import com.at.AppLauncher
import com.at.MainActivity
import com.at.PaywallActivity
import com.at.player.PlayerService
import com.at.ScreenViews.serve
import com.at.ScreenViews.shownTitles
import com.at.ScreenViews.tracksJson
import com.at.ScreenViews.waitUntil
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedJobsTest {
    private lateinit var activity: MainActivity
    private val server = serve { request ->
        val url = request.requestUrl!!
        val page = url.queryParameter("page")
        when {
            request.path!!.startsWith("/authors/") -> MockResponse().setBody("""{"author_url":"https://video.example/@chan"}""")
            // Page 1 of the search for the query: a video, a catalogue track and a song; other pages 20 songs each.
            page == "1" && url.queryParameter("q") == query -> MockResponse().setBody("""[{"id":"v1","title":"Song 1","artist":"Chan","url":"https://youtube.example/watch?v=abc","link":"abc"},
                {"id":"JAT_42","title":"Song 2","artist":"Artist 2","url":"${this.url("/jamendo/42")}"},{"id":"t3","title":"Song 3","url":"/media/3"}]""")
            // Page 1 of the searches for [albums] and [artists]: an album (with an address) or an artist, then a song; their lists are the server's.
            page == "1" && url.queryParameter("q") == albums -> MockResponse().setBody("""[{"id":"JAL_501","title":"Salt Flats","url":"${this.url("/jamendo/album/501")}"},{"id":"t4","title":"Salt","url":"/media/4"}]""")
            page == "1" && url.queryParameter("q") == artists -> MockResponse().setBody("""[{"id":"JAR_502","title":"Dune Band"},{"id":"t5","title":"Dune","url":"/media/5"}]""")
            request.path == "/JAL_501" -> MockResponse().setBody(tracksJson("Flat 1", "Flat 2"))
            request.path == "/JAR_502" -> MockResponse().setBody(tracksJson("Dune hit"))
            page != null -> MockResponse().setBody(tracksJson(*Array(20) { "${url.queryParameter("q")} $page.$it" }))
            request.path!!.startsWith("/tracks/search") -> MockResponse().setBody(tracksJson("T1", "T2", "T3"))
            // The backend's search (ApiUrls.searchUrl): one track named after the words.
            request.path!!.startsWith("/search?") -> MockResponse().setBody(tracksJson("found " + url.queryParameter("q")))
            request.path == "/jamendo/42" -> MockResponse().setBody(tracksJson("More of Artist 2"))
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** The app's database outlives a test here, so each test's lists get names of their own. */
    private val key = "list-" + java.util.UUID.randomUUID()
    private val query = "rock " + key
    private val albums = "salt " + key
    private val artists = "dune " + key

    @Before
    fun setUp() {
        activity = AppLauncher.launch() as MainActivity
    }

    @After
    fun tearDown() {
        AppLauncher.close()
        server.shutdown()
    }

    private val shown get() = activity.fragmentRef!!.get()!!

    /** Waits for a list screen other than [before] to show its rows, and gives it. */
    private fun nextList(before: PlayerFragment?): PlayerFragment {
        waitUntil { activity.fragmentRef?.get().let { it != null && it !== before && it.isResumed } && shownTitles(activity).isNotEmpty() }
        return shown
    }

    /** J09 -> F6: the results the server gives for [words], searched from the menu on the list screen [before]. */
    private fun results(words: String = query, before: PlayerFragment? = null): PlayerFragment {
        shadowOf(activity).clickMenuItem(R.id.mm_search)
        val input = activity.findViewById<EditText>(R.id.sp_search_text)
        waitUntil { input.isShown }
        input.setText(words)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return nextList(before)
    }

    /** F4: the tracks chip of the results: the server's track search for the query, a list the user can edit. */
    private fun trackResults(): PlayerFragment {
        val results = results()
        chip(results, R.string.play_chip_tracks).performClick()
        return nextList(results)
    }

    /** Opens the menu of the track row [row] (the chips are row 0) and picks [item]. */
    private fun rowMenu(fragment: PlayerFragment, row: Int, item: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = fragment.view as RecyclerView
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<android.view.View>(R.id.play_menu)!!.performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(popup.menu.findItem(item).isVisible)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /** The row [row] of [fragment]'s list (the chips are row 0), or its view [id], shown for a tap. */
    private fun rowView(fragment: PlayerFragment, row: Int, id: Int = View.NO_ID): View {
        val list = fragment.view as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val item = list.findViewHolderForAdapterPosition(row)!!.itemView
        return (if (id == View.NO_ID) item else item.findViewById(id)).also { assertTrue(it.isShown) }
    }

    private fun chip(fragment: PlayerFragment, text: Int): TextView {
        val header = ((fragment.view as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup
        return (0 until header.childCount).map { header.getChildAt(it) as TextView }.first { it.isShown && it.text == activity.getString(text) }
    }

    private fun storedIds(fragment: PlayerFragment) = PlaylistRepository.loadPlaylist(activity, fragment.adapter.searchState.url).tracks.map { it.id }

    /** F4: the tracks chip shows the server's track search for the query, the address the chip chose. */
    @Test
    fun tracksChipShowsTrackSearch() {
        trackResults()
        assertEquals(listOf("T1", "T2", "T3"), shownTitles(activity))
        assertTrue(generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }
            .any { it.path!!.startsWith("/tracks/search") && it.requestUrl!!.queryParameter("q") == query })
    }

    /** F8/F9/F11: "to top" from a row's menu moves the track first and stores the new order. */
    @Test
    fun rowMenuMovesTrackToTopAndStoresList() {
        val fragment = trackResults()
        rowMenu(fragment, 3, R.id.tm_top)
        assertEquals(listOf("T3", "T1", "T2"), shownTitles(activity))
        waitUntil { storedIds(fragment) == listOf("T3", "T1", "T2") }
    }

    /** F9: removing a row and moving one to the bottom. */
    @Test
    fun rowMenuRemovesAndMovesToBottom() {
        val fragment = trackResults()
        rowMenu(fragment, 1, R.id.tm_bottom)
        assertEquals(listOf("T2", "T3", "T1"), shownTitles(activity))
        rowMenu(fragment, 2, R.id.tm_remove_from_current_playlist)
        assertEquals(listOf("T2", "T1"), shownTitles(activity))
    }

    /** F10: "add to queue" puts the track in the player's list and tells so. */
    @Test
    fun rowMenuAddsToQueue() {
        rowMenu(results(), 3, R.id.tm_add_to_queue)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PlaybackController.currentPlaylist.tracks.any { it.id == "t3" })
        assertEquals(activity.getString(R.string.added_to).format(activity.getString(R.string.queue)), ShadowToast.getTextOfLatestToast())
    }

    /** F4: the save chip, with media access allowed, keeps the shown results as a playlist named after the query. */
    @Test
    fun saveChipStoresResultsAsPlaylist() {
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO,
            android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val fragment = results()
        waitUntil { storedIds(fragment).size == 43 }
        chip(fragment, R.string.play_chip_save).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.added_to).format(query) }
        val saved = "select count(*) from playlist_track where playlist_id = (select max(id) from playlist where name = ? and by_user = 1)"
        assertEquals(43L, android.database.DatabaseUtils.longForQuery(app.database.DatabaseHelper.databaseFor(activity).readableDatabase, saved, arrayOf(query)))
    }

    /** F5: the subscription and premium chips of the results open the paywall. */
    @Test
    fun premiumChipsOpenPaywall() {
        val fragment = results()
        chip(fragment, R.string.play_chip_subscription).performClick()
        chip(fragment, R.string.play_chip_premium).performClick()
        val app = shadowOf(activity.application)
        assertEquals(setOf("subscription", "feed"), List(2) { app.nextStartedActivity }.mapTo(HashSet()) {
            assertEquals(PaywallActivity::class.java.name, it.component!!.className)
            it.getStringExtra("source")
        })
    }

    /** A1 -> F6: "go to artist" on a video row shows the results of the channel's handle. */
    @Test
    fun goToArtistShowsChannelResults() {
        val results = results()
        rowMenu(results, 1, R.id.tm_go_to_artist)
        nextList(results)
        assertTrue(generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.any { it.path == "/authors/abc" })
        assertEquals("Song 1", activity.toolbar?.title)
        assertEquals("@chan 1.0", shownTitles(activity).first())
    }

    /** A1 -> F3: "go to artist" on a catalogue track shows the list the server keeps at the track's address, the track first. */
    @Test
    fun goToArtistOfCatalogueTrackShowsItsList() {
        val results = results()
        rowMenu(results, 2, R.id.tm_go_to_artist)
        nextList(results)
        assertEquals("Song 2", activity.toolbar?.title)
        waitUntil { shownTitles(activity) == listOf("Song 2", "More of Artist 2") }
    }

    /** F3: a track row of a search's results plays; an album row, address or not, opens the album's list from the server, an artist row the artist's. */
    @Test
    fun albumAndArtistRowsOpenTheirListsAndTrackRowPlays() {
        val app = shadowOf(activity.application)
        app.clearStartedServices()
        val results = results(albums)
        rowView(results, 2).performClick()
        assertEquals(PlayerService::class.java.name, app.nextStartedService.component?.className)
        assertEquals("t4", results.adapter.currentTrack?.id)
        rowView(results, 1).performClick()
        val album = nextList(results)
        assertEquals("Salt Flats", activity.toolbar?.title)
        waitUntil { shownTitles(activity) == listOf("Flat 1", "Flat 2") }
        val artistResults = results(artists, album)
        rowView(artistResults, 1).performClick()
        nextList(artistResults)
        assertEquals("Dune Band", activity.toolbar?.title)
        waitUntil { shownTitles(activity) == listOf("Dune hit") }
        assertEquals(null, app.nextStartedService)
    }

    /** J68, F12: a result row's recommendations button puts the songs the server recommends for it after the row. */
    @Test
    fun recommendationsButtonAddsSongsAfterRow() {
        val results = results()
        rowView(results, 2, R.id.play_recommendations).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.recommendations_added) }
        assertEquals(listOf("Song 1", "Song 2", "found Artist 2 - Song 2", "Song 3"), shownTitles(activity).take(4))
    }

    /** F7: scrolling to the end of the results loads their next pages into the same list. */
    @Test
    fun scrollToEndLoadsNextPage() {
        val fragment = results()
        (fragment.view as RecyclerView).scrollBy(0, 100000)
        waitUntil { fragment.adapter.searchState.tracks.size == 103 }
        (fragment.view as RecyclerView).scrollBy(0, 100000)
        assertTrue(shownTitles(activity).containsAll(listOf("$query 6.18", "$query 6.19")))
        assertTrue(fragment === shown && shadowOf(activity.application).nextStartedActivity == null)
    }

    /** F4/F5: a chip of another source, after the tracks chip, searches the backend's search, not the tracks chip's address. */
    @Test
    fun podcastsChipAfterTracksChipSearchesBackend() {
        val tracks = trackResults()
        chip(tracks, R.string.play_chip_podcasts).performClick()
        nextList(tracks)
        waitUntil { shownTitles(activity) == listOf("found $query") }
    }
}
