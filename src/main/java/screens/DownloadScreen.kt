package screens

import atradio.app.R
import com.at.MainActivity
import pages.MainPages

/** The download tab's root page: the music one can download, by genre (list type 19, "dl_genre"). */
object DownloadScreen {
    /** Puts the page into the download tab unless the tab already shows one. */
    fun open(activity: MainActivity) = MainActivity.showRootIfEmpty(MainPages.adapter?.pageFor(R.string.download)) {
        activity.createFragmentRef().also { it.adapter.pageType = 19 }
    }
}
