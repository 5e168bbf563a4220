package p7

import com.at.MainActivity
import pages.MainPages

/** Shows a page anew, by [page]: 2 the offline tab's local page that Options.localPageIndex chooses. */
class SetPageTask(private val page: Int) : Runnable {
    override fun run() {
        when (page) {
            2 -> MainPages.offlinePage()?.showFragment(MainActivity.createLocalPage(), false)
        }
    }
}
