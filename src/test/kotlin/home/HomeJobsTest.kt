package home

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.home2.FeedAdapter
import app.ui.home.ShortcutAdapter
import atradio.app.R
import com.at.AppLauncher
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.ui.themes.ThemesActivity
import com.google.android.material.tabs.TabLayout
import okhttp3.mockwebserver.MockResponse
import com.at.ScreenViews.holderAt
import com.at.ScreenViews.recyclers
import com.at.ScreenViews.serve
import com.at.ScreenViews.waitFor
import com.at.ScreenViews.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import velnevia.TracksPageFragment
import java.io.ByteArrayOutputStream

/** J64 home feed, J15 themes, J60 offline tracks page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class HomeJobsTest {
    private var trending = (1..9).map { "Name $it" }
    /** The picture of the served picture theme (PNG). */
    private var picture = ByteArray(0)
    private val server = serve { request ->
        if (request.path == "/pic.png") return@serve MockResponse().setBody(okio.Buffer().write(picture))
        MockResponse().setBody(
            when (request.path) {
                "/themes" -> """[{"name":"Dark","id":3},{"name":"Mine","id":12},{"name":"Picture","id":11,"url":"${url("/pic.png")}"}]"""
                "/search/trending" -> trending.joinToString("\",\"", "[\"", "\"]")
                else -> "[]"
            })
    }
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        activity = AppLauncher.launch() as MainActivity
    }

    @After
    fun tearDown() {
        AppLauncher.close()
        server.shutdown()
    }

    private fun list(root: View = activity.window.decorView, match: (RecyclerView) -> Boolean) =
        waitFor { recyclers(root).firstOrNull { match(it) && it.childCount > 0 } }

    private fun fragments(): List<Fragment> {
        fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { all(it) }
        return activity.supportFragmentManager.fragments.flatMap { all(it) }
    }

    private fun selectTab(index: Int) {
        activity.findViewById<TabLayout>(R.id.ma_tabs).getTabAt(index)!!.select()
        ShadowLooper.idleMainLooper()
    }

    /** J64: the home feed shows the genre tiles (top hits first) and the popular shelf with its default tiles. */
    @Test
    fun homeFeedShowsTilesAndShelf() {
        val feed = list { it.adapter is FeedAdapter }
        val first = feed.findViewHolderForAdapterPosition(0) as app.home2.ItemViewHolder
        assertEquals(activity.getString(R.string.top_hits), first.nameView.text.toString())
        val shelf = list { it.adapter is HomeCellAdapter }
        val titles = (0 until shelf.childCount).map { (shelf.getChildViewHolder(shelf.getChildAt(it)) as CellViewHolder).title.text.toString() }
        assertTrue(titles.toString(), activity.getString(R.string.radio) in titles)
    }

    /** J64: the home screen's suggested names are the backend's trending keywords. */
    @Test
    fun homeShowsTrendingNames() {
        val home = activity.findViewById<RecyclerView>(R.id.fh_recycler)
        val shown = waitFor {
            (0 until home.childCount).map { home.getChildAt(it) }.filter { home.getChildViewHolder(it).itemViewType == 2 }
                .map { (it as TextView).text.toString() }.takeIf { it.size == trending.size }
        }
        assertEquals(trending.toSet(), shown.toSet())
    }

    /** J64, issue 53 find 9: fewer than nine trending keywords fill the suggested names too. */
    @Test
    fun homeShowsFewTrendingNames() {
        AppLauncher.close()
        trending = (1..5).map { "Few $it" }
        app.home.HomeFragment.firstRowItems = arrayOf(); app.home.HomeFragment.secondRowItems = arrayOf()
        activity = AppLauncher.launch() as MainActivity
        homeShowsTrendingNames()
        app.home.HomeFragment.firstRowItems = arrayOf(); app.home.HomeFragment.secondRowItems = arrayOf()
    }

    /** J15: the themes screen lists the served themes; a tap on one stores it as the theme. */
    @Test
    fun themeTapStoresTheme() {
        themeRow(0).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(3, Options.theme)
    }

    /** J15, id 12: the custom theme asks first, then opens the image chooser; the theme is not yet stored. */
    @Test
    fun customThemeOpensImageChooser() {
        val before = Options.theme
        val row = themeRow(1)
        row.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val chooser = shadowOf(row.context as android.app.Activity).nextStartedActivityForResult.intent
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, (chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT))!!.action)
        assertEquals(before, Options.theme)
    }

    /** J15, id 11: a picture theme of the served list is the main screen's background once picked (the light look it switches to makes the screen anew), and after a restart. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pictureThemeIsTheMainScreensBackground() {
        picture = ByteArrayOutputStream().also { Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val row = themeRow(2)
        assertTrue(row.isShown)
        row.performClick()
        val shown = { (BaseApplication.mainActivity!!.window.decorView.background as? BitmapDrawable)?.bitmap?.let { it.width to it.height } }
        waitUntil { shown() == 7 to 5 }
        AppLauncher.close()
        activity = AppLauncher.launch() as MainActivity
        assertEquals(7 to 5, shown())
    }

    /** Opens the themes screen from its home shortcut and gives the row at [pos] once the served themes are listed. */
    private fun themeRow(pos: Int): View {
        val cell = holderAt(list { it.adapter is ShortcutAdapter }, 3).itemView
        cell.findViewById<View>(R.id.ht_music_assistant_text).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val themes = Robolectric.buildActivity(ThemesActivity::class.java, intent).setup().get()
        val rv = list(themes.window.decorView) { it.adapter?.itemCount == 3 }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** J60: the offline tab shows the tracks page; a sort order chosen there is stored and labelled. */
    @Test
    fun offlineTracksPageSorts() {
        selectTab(3)
        val page = waitFor { fragments().firstOrNull { it is TracksPageFragment && it.isVisible } } as TracksPageFragment
        page.requireView().findViewById<View>(R.id.lcs_sort).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(dialog).clickOnItem(2)
        ShadowLooper.idleMainLooper()
        assertEquals(7, Options.localTracksOrder)
        assertEquals(activity.getString(R.string.newest_c_items_sort), page.requireView().findViewById<TextView>(R.id.lcs_sort_desc).text.toString())
    }
}
