package app.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.home2.FeedAdapter
import app.search.GenreViewHolder
import app.ui.home.ShortcutAdapter
import atradio.app.R
import com.at.AppLauncher
import com.at.MainActivity
import home.HeaderViewHolder
import home.HomeCellAdapter
import okhttp3.mockwebserver.MockResponse
import com.at.ScreenViews.holderAt
import com.at.ScreenViews.recyclers
import com.at.ScreenViews.serve
import com.at.ScreenViews.shownTitles
import com.at.ScreenViews.tracksJson
import com.at.ScreenViews.waitFor
import com.at.ScreenViews.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/** J65, J66, J67, J74, F1, F13: taps on the home screen's tiles, shortcuts and search suggestions; the lists they open are the server's. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class HomeUiJobsTest {
    private val server = serve { request ->
        MockResponse().setBody(when {
            request.path!!.startsWith("/charts/top/") -> tracksJson("Top 1", "Top 2")
            request.path == "/radio" -> tracksJson("Radio 1")
            request.path!!.startsWith("/popular?") && "genre=rg" in request.path!! -> tracksJson("Trend 1", "Trend 2")
            request.path!!.startsWith("/popular") -> tracksJson("Popular 1")
            request.path == "/genres/rg" -> """[{"id":"${url("/lists/rg-best")}","title":"Reggaeton best of"}]"""
            request.path!!.startsWith("/new-music/") -> tracksJson("New " + request.path!!.last())
            else -> "[]"
        })
    }
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The popular shelf's tiles open only online.
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        activity = AppLauncher.launch() as MainActivity
    }

    @After
    fun tearDown() {
        AppLauncher.close()
        server.shutdown()
    }

    private fun list(match: (RecyclerView) -> Boolean) =
        waitFor { recyclers(activity.window.decorView).firstOrNull { match(it) && it.childCount > 0 } }

    /** Taps the tile of [type] in the home list of [tiles] and waits for the list it opens to show [rows]. */
    private fun tapTile(tiles: Class<*>, type: String, vararg rows: String) {
        val rv = list { tiles.isInstance(it.adapter) }
        val types = (rv.adapter as? FeedAdapter)?.items?.map { it.type } ?: (rv.adapter as HomeCellAdapter).items.map { it.type }
        holderAt(rv, types.indexOf(type)).itemView.performClick()
        waitUntil { shownTitles(activity) == rows.toList() }
    }

    /** Opens the reggaeton genre page by the picture of its shortcut, and gives its entries once the server's is among them. */
    private fun genreEntries(): RecyclerView {
        holderAt(list { it.adapter is ShortcutAdapter }, 3).itemView.findViewById<View>(R.id.image_playlist_item).performClick()
        return waitFor { ((activity.fragmentRef?.get()?.view as RecyclerView?)?.getChildAt(0) as? RecyclerView)?.takeIf { it.childCount == 7 } }
    }

    /** J65, kind 7: the genre row's "top hits" tile shows the country chart. */
    @Test
    fun feedTileShowsCountryChart() = tapTile(FeedAdapter::class.java, "top_by_country", "Top 1", "Top 2")

    /** J65, kind 9: the popular shelf's radio tile shows the radio list. */
    @Test
    fun popularRadioTileShowsRadio() = tapTile(HomeCellAdapter::class.java, "radio", "Radio 1")

    /** F1: the "new music of today" tile shows the first two sources' tracks. */
    @Test
    fun newMusicTileShowsItsSources() = tapTile(HomeCellAdapter::class.java, "yt_new_music_of_today", "New 2", "New 1")

    /** J65, CellClickListener 1: the "popular music" header shows the popular page. */
    @Test
    fun popularHeaderShowsSection() {
        val home = activity.findViewById<RecyclerView>(R.id.fh_recycler)
        val header = waitFor { (0 until home.childCount).map { home.getChildViewHolder(home.getChildAt(it)) }.firstOrNull { it is HeaderViewHolder } }
        header.itemView.performClick()
        waitUntil { shownTitles(activity) == listOf("Popular 1") }
    }

    /** J66: the picture of the "top hits" shortcut shows the country's top hits. */
    @Test
    fun topHitsPictureShowsTopHits() {
        holderAt(list { it.adapter is ShortcutAdapter }, 1).itemView.findViewById<View>(R.id.image_playlist_item).performClick()
        waitUntil { shownTitles(activity) == listOf("Top 1", "Top 2") }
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
        waitUntil { shownTitles(activity) == listOf("Trend 1", "Trend 2") }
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
