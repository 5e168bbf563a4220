package overlay

import atradio.app.R
import pages.MainPages

/** The tabs of the main screen, each known by its title string: MainPages' pager and tab row. */
object AdOverlay {
    val viewPager get() = MainPages.viewPager
    val tabLayout get() = MainPages.tabLayout

    fun selectTab(titleRes: Int) {
        val index = MainPages.adapter?.titles?.indexOf(titleRes) ?: -1
        if (index >= 0) viewPager?.currentItem = index
    }

    fun show(titleRes: Int) = selectTab(titleRes)
    fun showMessage(titleRes: Int) = selectTab(titleRes)

    /** The title of the tab shown, the app's title while there is none. */
    fun currentTitleRes(): Int = MainPages.adapter?.titles?.getOrNull(viewPager?.currentItem ?: 0) ?: R.string.application_title
}
