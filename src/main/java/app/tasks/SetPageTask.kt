package app.tasks

import pages.MainPages

/** Turns the main screen to its tab [page]. */
class SetPageTask(private val page: Int) : Runnable {
    override fun run() {
        MainPages.viewPager?.currentItem = page
    }
}
