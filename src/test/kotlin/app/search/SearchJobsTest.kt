/*
 * Drives the main screen under Robolectric against a MockWebServer and checks that each way into
 * search ends at the expected search, dialog or started intent: the panel's trending rows, a voice
 * result, the home header's genre rows, history rows, and a result row's popup menu. The
 * dispatcher answers keyword searches with rows named after the query and page number, so results
 * are predictable ("jazz 1", "jazz 2", "jazz 3"). The one exception is the words set by rowMenuOf,
 * which get a single chosen track instead. setUp starts the server and points the app at it
 * through the atradio.base_url property before launching. tearDown closes the app, then the
 * server, then clears the property.
 */
package app.search

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.AlarmClock
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import com.at.AppLauncher
import com.at.BaseApplication
import com.at.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import com.at.ScreenViews.shownTitles
import com.at.ScreenViews.tracksJson
import com.at.ScreenViews.waitUntil
import java.util.concurrent.TimeUnit

/** Jobs J09, S1 and S3 (search panel, voice and genre search) and A1-A3, A5 (a result row's artist and provider). */
@RunWith(RobolectricTestRunner::class)
class SearchJobsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private val server = MockWebServer()
    private lateinit var main: MainActivity

    /** The words of [rowMenuOf]'s search, and the row the server answers them with. */
    private var words = ""
    /**
     * Raw JSON of one track; the dispatcher wraps it in brackets, so the matching search returns a
     * one-element list.
     */
    private var row = ""

    @Before
    fun setUp() {
        // Runs on the server's thread and routes by path prefix; any path not listed gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                request.path!!.startsWith("/search/trending") -> MockResponse().setBody("""["lofi beats","jazz"]""")
                // Suggestions come back empty, so the panel lists only trending words and stored
                // history.
                request.path!!.startsWith("/search/suggest") -> MockResponse().setBody("[]")
                // Each keyword search is answered with one track a page, named after its words and page.
                request.path!!.startsWith("/search/keywords") -> request.requestUrl!!.let { url ->
                    MockResponse().setBody(if (url.queryParameter("q") == words) "[$row]" else tracksJson(url.queryParameter("q") + " " + url.queryParameter("page")))
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The server must be running before url() can report its port.
        server.start()
        System.setProperty("atradio.base_url", server.url("/").toString().trimEnd('/'))
        // AppLauncher.launch returns a plain Activity; the cast gives access to MainActivity
        // members.
        main = AppLauncher.launch() as MainActivity
    }

    /**
     * The app is closed before the server goes away, and the property is cleared last.
     */
    @After
    fun tearDown() {
        AppLauncher.close()
        server.shutdown()
        System.clearProperty("atradio.base_url")
    }

    /**
     * These getters look the view up on every read, so they always return what the current layout
     * holds, not a reference captured earlier.
     */
    private val panel get() = main.findViewById<View>(R.id.sp_search_panel)
    private val suggestions get() = main.findViewById<RecyclerView>(R.id.sp_suggestions)
    private val title get() = main.findViewById<Toolbar>(R.id.ma_toolbar).title?.toString()
    private val input get() = main.findViewById<EditText>(R.id.sp_search_text)

    /** The words of the keyword searches the server was asked for. */
    private fun askedKeywords() = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }
        .filter { it.path!!.startsWith("/search/keywords") }.map { it.requestUrl!!.queryParameter("q") }.toSet()

    /**
     * Measuring at an exact 1080x1920 and laying out makes the RecyclerView bind its visible rows.
     * Without this, findViewHolderForAdapterPosition has no holder to return, and the !! throws.
     * The same happens for a position that falls outside the laid-out area.
     */
    private fun clickRow(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Depth-first search that returns the first view that is shown and matches. A hidden view
     * returns null before its children are visited, so a match inside a hidden subtree is never
     * found.
     */
    private fun shown(view: View, match: (View) -> Boolean): View? = if (!view.isShown) null else if (match(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shown(g.getChildAt(it), match) } }

    /**
     * Trending returns two words. An IME search on the empty field keeps the panel open. Clicking
     * row 1 ("jazz") runs that keyword, hides the panel and stores it as the only history entry.
     */
    @Test
    fun searchPanelShowsTrendingAndRunsChosenKeyword() {
        // clickMenuItem calls the activity's options-item handling directly; no visible menu is
        // needed.
        shadowOf(main).clickMenuItem(R.id.mm_search)
        waitUntil { panel.isShown && suggestions.adapter?.itemCount == 2 }
        assertEquals(listOf("lofi beats", "jazz"), (suggestions.adapter as SuggestionAdapter).items.map { it.keyword })
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(panel.isShown)
        clickRow(suggestions, 1)
        waitUntil { title == "jazz" && shownTitles(main) == listOf("jazz 1", "jazz 2", "jazz 3") }
        assertFalse(panel.isShown)
        assertEquals("jazz", BaseApplication.settings.getString("search_history", ""))
        // The empty field asked for nothing.
        assertEquals(setOf("jazz"), askedKeywords())
    }

    /** J09: the spoken words come back typed in the search panel, and searching them shows their results. */
    @Test
    fun voiceResultSearchesSpokenWords() {
        // Nothing in the app asks for speech yet (request 25008), so the recognizer's answer is handed in.
        val spoken = Intent().putStringArrayListExtra("android.speech.extra.RESULTS", arrayListOf("copper wind"))
        // Hands the result straight to onActivityResult, as if the recognizer had returned "copper
        // wind".
        shadowOf(main).callOnActivityResult(25008, Activity.RESULT_OK, spoken)
        waitUntil { panel.isShown && input.text.toString() == "copper wind" }
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { title == "copper wind" && shownTitles(main) == listOf("copper wind 1", "copper wind 2", "copper wind 3") }
    }

    /**
     * Clicks whichever visible TextView shows the search_music string. The panel then fills from
     * SearchController as the current source, and picking the first genre sets the toolbar title
     * to that genre, a space, and the music string.
     */
    @Test
    fun homeSearchHeaderOpensGenreSearch() {
        shown(main.window.decorView) { it is TextView && it.text.toString() == main.getString(R.string.search_music) }!!.performClick()
        waitUntil { panel.isShown && (suggestions.adapter?.itemCount ?: 0) > 0 }
        // assertSame checks identity: the current source must be the SearchController object
        // itself.
        assertSame(SearchController, SearchController.currentSource)
        val genre = (suggestions.adapter as SuggestionAdapter).items[0].keyword
        clickRow(suggestions, 0)
        waitUntil { title == genre + " " + main.getString(R.string.music) }
    }

    /**
     * The user searches [searched], which the server answers with [track] (JSON), and opens the row menu of the track.
     * Each test searches its own words: the app's database outlives a test here, and a search of words searched before
     * shows their stored results until the server's rows come in on top of them (SetTrackAction's one-day cacheTtl,
     * SaveStateCoroutine merging as copyPlaylistInto says).
     */
    private fun rowMenuOf(searched: String, track: String): ShadowPopupMenu {
        // words and row are set before the search is sent, so the dispatcher answers exactly this
        // search with the single track.
        words = searched
        row = track
        shadowOf(main).clickMenuItem(R.id.mm_search)
        waitUntil { panel.isShown }
        input.setText(searched)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait needs both the title change and a visible play_menu button, so the result row
        // has been bound before it is clicked.
        waitUntil { title == searched && shown(main.window.decorView) { it.id == R.id.play_menu } != null }
        shown(main.window.decorView) { it.id == R.id.play_menu }!!.performClick()
        // Empties the application's started-activity queue, so the next nextStartedActivity read
        // in a test only sees what the menu item starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        return shadowOf(ShadowPopupMenu.getLatestPopupMenu())
    }

    /**
     * The test expects the artist search to run as "djfoo", the url's first path segment, not as
     * the artist field "DJ Foo".
     */
    private val hearthisTrack = """{"title":"Night Set","artist":"DJ Foo","url":"https://hearthis.at/djfoo/night-set/"}"""

    @Test
    fun goToArtistOpensArtistSearch() {
        val menu = rowMenuOf("dj tracks", hearthisTrack)
        // Calls the popup's listener directly with the item from its menu; no click goes through a
        // menu view.
        menu.onMenuItemClickListener.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.tm_go_to_artist))
        waitUntil { title == "djfoo" && shownTitles(main) == listOf("djfoo 1", "djfoo 2", "djfoo 3") }
    }

    @Test
    fun providerInfoNamesProviderAndOpensItsSite() {
        val menu = rowMenuOf("dj sets", hearthisTrack)
        menu.onMenuItemClickListener.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.tm_provider_info))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The message is description_of_provider with the url's host filled into its placeholder.
        assertEquals(main.getString(R.string.description_of_provider).format("hearthis.at"), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs any work the button posted, so the browser intent is queued before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The provider page comes from the server's base url plus /providers/hearthis, not from
        // the track's own url.
        assertEquals(server.url("/providers/hearthis").toString(), opened.dataString)
    }

    @Test
    fun podcastMoreInfoOpensEpisodeLink() {
        val episode = server.url("/episode/1").toString()
        // The id is "POD_" followed by the episode url on the server, and the test expects the
        // "more info" button to open exactly that url.
        val menu = rowMenuOf("talk shows", """{"id":"POD_$episode","title":"Episode","artist":"Host"}""")
        menu.onMenuItemClickListener.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.tm_provider_info))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls instead of idling once, because the episode link is started only some time after
        // the click.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(episode, opened.dataString)
    }

    @Test
    fun alarmMenuSetsMusicAlarmAtChosenTime() {
        val menu = rowMenuOf("wake up songs", hearthisTrack)
        menu.onMenuItemClickListener.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.tm_alarm))
        // The second entry of the alarm dialog's list opens a TimePickerDialog. Accepting the
        // preset time sends SET_ALARM with the track title as the alarm message.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val alarm = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.action)
        assertEquals("Night Set", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE))
    }

    /** S1: a search made before shows with a close button, which takes it out of the history. */
    @Test
    fun historyRowCloseButtonForgetsTheSearch() {
        // Seeded before the panel opens, so the three rows are "blues" first, then the two
        // trending words.
        BaseApplication.settings.edit().putString("search_history", "blues").apply()
        shadowOf(main).clickMenuItem(R.id.mm_search)
        waitUntil { panel.isShown && suggestions.adapter?.itemCount == 3 }
        assertEquals("blues", (suggestions.adapter as SuggestionAdapter).items[0].keyword)
        // Same measure and layout as clickRow, so the holder at position 0 exists before its
        // button is clicked.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        suggestions.layout(0, 0, 1080, 1920)
        (suggestions.findViewHolderForAdapterPosition(0) as TrackViewHolder).selectButton.performClick()
        // Removing the history row leaves only the two trending rows, and the stored history
        // becomes an empty string.
        waitUntil { suggestions.adapter?.itemCount == 2 }
        assertEquals("", BaseApplication.settings.getString("search_history", null))
    }
}
