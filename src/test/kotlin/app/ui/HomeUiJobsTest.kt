package app.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home2.FeedAdapter
import app.search.GenreViewHolder
import app.ui.home.ShortcutAdapter
import atradio.app.R
import com.at.AppLauncher
import com.at.MainActivity
import com.at.ui.themes.ThemesActivity
import home.HeaderViewHolder
import home.HomeCellAdapter
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import com.at.ScreenViews.holderAt
import com.at.ScreenViews.recyclers
import com.at.ScreenViews.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J65, J66, J67, J74, F13: taps on the home screen's tiles, shortcuts and search suggestions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class HomeUiJobsTest {
    private val server = MockWebServer()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                return MockResponse().setBody(when {
                    path == "/genres/rg" -> """[{"id":"${server.url("/lists/rg-best")}","title":"Reggaeton best of"}]"""
                    path.startsWith("/popular?") && "genre=rg" in path -> tracks("Trend One", "Trend Two")
                    path.startsWith("/charts/top/") -> tracks("Top One", "Top Two")
                    else -> "[]"
                })
            }
        }
        server.start()
        System.setProperty("atradio.base_url", server.url("/").toString().trimEnd('/'))
        activity = AppLauncher.launch() as MainActivity
    }

    @After
    fun tearDown() {
        AppLauncher.close()
        server.shutdown()
    }

    private fun list(match: (RecyclerView) -> Boolean) =
        waitFor { recyclers(activity.window.decorView).firstOrNull { match(it) && it.childCount > 0 } }

    private fun tracks(vararg titles: String) = titles.joinToString(",", "[", "]") { """{"id":"$it","title":"$it","artist":"Band"}""" }

    /** The titles of the rows the list screen opened last shows, once there are [count]. */
    private fun titlesShown(count: Int) = waitFor {
        val rv = activity.fragmentRef?.get()?.view as RecyclerView?
        val titles = (0 until (rv?.childCount ?: 0)).mapNotNull { rv!!.getChildAt(it).findViewById<TextView>(R.id.play_title)?.text?.toString() }
        titles.takeIf { it.size >= count }
    }

    /** Opens the reggaeton genre page by the picture of its shortcut, and gives its entries once the server's is among them. */
    private fun genreEntries(): RecyclerView {
        holderAt(list { it.adapter is ShortcutAdapter }, 3).itemView.findViewById<View>(R.id.image_playlist_item).performClick()
        return waitFor { ((activity.fragmentRef?.get()?.view as RecyclerView?)?.getChildAt(0) as? RecyclerView)?.takeIf { it.childCount == 7 } }
    }

    private fun awaitPath(part: String): Boolean {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val r = server.takeRequest(20, TimeUnit.MILLISECONDS) ?: continue
            if (r.path!!.contains(part)) return true
        }
        return false
    }

    /** J65, kind 7: the genre row's "top hits" tile opens the country chart. */
    @Test
    fun feedTileOpensCountryChart() {
        val rv = list { it.adapter is FeedAdapter }
        val pos = (rv.adapter as FeedAdapter).items.indexOfFirst { it.type == "top_by_country" }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        assertTrue(awaitPath("/charts/top/"))
    }

    /** J65, kind 9: the popular shelf's radio tile opens the radio list. */
    @Test
    fun popularRadioTileOpensRadio() {
        val rv = list { it.adapter is HomeCellAdapter }
        val pos = (rv.adapter as HomeCellAdapter).items.indexOfFirst { it.type == "radio" }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        assertTrue(awaitPath("/radio"))
    }

    /** J65, CellClickListener 1: the "popular music" header opens the popular page. */
    @Test
    fun popularHeaderOpensSection() {
        val home = activity.findViewById<RecyclerView>(R.id.fh_recycler)
        val header = waitFor { (0 until home.childCount).map { home.getChildViewHolder(home.getChildAt(it)) }.firstOrNull { it is HeaderViewHolder } }
        header.itemView.performClick()
        val page = waitFor { MainActivity.getCurrentFragment2()?.childFragmentManager?.fragments?.lastOrNull() as? app.feed.PlayerFragment }
        assertTrue(page.isAdded)
    }

    /** J66: the shortcut button labelled "themes" opens the themes screen. */
    @Test
    fun shortcutButtonOpensThemes() {
        val rv = list { it.adapter is ShortcutAdapter }
        val cell = holderAt(rv, 3).itemView
        val button = cell.findViewById<View>(R.id.ht_music_assistant_text)
        assertEquals(activity.getString(R.string.themes), (button as android.widget.TextView).text.toString())
        button.performClick()
        assertEquals(ThemesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** J66: the picture of the "top hits" shortcut shows the country's top hits. */
    @Test
    fun topHitsPictureShowsTopHits() {
        holderAt(list { it.adapter is ShortcutAdapter }, 1).itemView.findViewById<View>(R.id.image_playlist_item).performClick()
        assertEquals(listOf("Top One", "Top Two"), titlesShown(2))
    }

    /** F13: a genre's page shows its fixed entries, then the genre's feeds from the server. */
    @Test
    fun genrePageShowsItsEntries() {
        val entries = genreEntries()
        assertEquals("Reggaeton best of", (entries.getChildViewHolder(entries.getChildAt(6)) as home.CellViewHolder).title.text.toString())
    }

    /** J67, kind 15: the "trending" entry of a genre page shows the genre's trending songs. */
    @Test
    fun genreTrendingEntryShowsItsSongs() {
        genreEntries().getChildAt(1).performClick()
        assertEquals(listOf("Trend One", "Trend Two"), titlesShown(2))
    }

    /** J74: the select arrow of a (non-history) suggestion puts its keyword in the search field. */
    @Test
    fun suggestionSelectFillsSearchField() {
        val home = activity.findViewById<RecyclerView>(R.id.fh_recycler)
        waitFor { home.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        val rv = list { it.id == R.id.sp_suggestions }
        val row = waitFor { rv.findViewHolderForAdapterPosition(0) } as GenreViewHolder
        row.selectButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(row.keyword.text.toString(), activity.findViewById<EditText>(R.id.sp_search_text).text.toString())
    }
}
