package pages

import androidx.viewpager2.widget.ViewPager2
import atradio.app.R
import com.google.android.material.tabs.TabLayout

/** The tabs of the main screen: the pager, its adapter and the tab row; a tab is known by its title string. */
object MainPages {
    var viewPager: ViewPager2? = null
    var tabLayout: TabLayout? = null
    var adapter: PagesAdapter? = null
    var pageCallback: ViewPager2.OnPageChangeCallback? = null

    /** The title of the tab shown, the app's title while there is none. */
    fun currentTitle(): Int = adapter?.titles?.getOrNull(viewPager?.currentItem ?: 0) ?: R.string.application_title

    /** What the tabs show, hidden while the search or picture-in-picture covers it. */
    val contentView get() = viewPager

    /** The page of the tab shown. */
    fun currentFragment() = adapter?.fragments?.getOrNull(viewPager?.currentItem ?: 0)

    fun selectTab(titleRes: Int) {
        val index = adapter?.titles?.indexOf(titleRes) ?: -1
        if (index >= 0) viewPager?.currentItem = index
    }

    fun offlinePage() = adapter?.pageFor(R.string.offline_c_application)
}
