/*
 * Supplies either a title string or an action for genre shortcut slots, selected by kind, with
 * shared instances held in the companion. invoke returns the title for kinds 0 and 3; otherwise it
 * runs action and returns Unit.
 */
package app.ui.home

import analytics.Analytics
import app.feed.MessageHelper
import atradio.app.R
import com.at.BaseApplication
import common.AppUtils
import kotlin.jvm.internal.Lambda

class GenreShortcutSpec(val kind: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            // Kind 3 reaches title's else branch, so it yields the top-rated string.
            0, 3 -> title()
            else -> {
                action()
                Unit
            }
        }
    }

    /**
     * Any kind other than 0 gets the top-rated string. Both branches give "" while
     * BaseApplication.mainActivity is null.
     */
    fun title(): String =
        when (kind) {
            0 -> BaseApplication.mainActivity?.getString(R.string.genre_house).orEmpty()
            else -> BaseApplication.mainActivity?.getString(R.string.top_rated).orEmpty()
        }

    fun action() {
        when (kind) {
            1 -> MessageHelper.openGenre(R.string.genre_house)
            2 -> BaseApplication.mainActivity?.openSleepTimer()
            4 -> AppUtils.openLyricsScreen()
            // Kind 5 and any unlisted kind take the same Analytics lyrics path, which is skipped
            // while the main activity is null.
            5 -> BaseApplication.mainActivity?.let { Analytics.openLyrics(it, null, 6) }
            else -> BaseApplication.mainActivity?.let { Analytics.openLyrics(it, null, 6) }
        }
    }

    companion object {
        val houseTitle = GenreShortcutSpec(0)
        val houseAction = GenreShortcutSpec(1)
        val sleepTimerAction = GenreShortcutSpec(2)
        val topRatedTitle = GenreShortcutSpec(3)
        val lyricsAction = GenreShortcutSpec(4)
        val lyricsSearchAction = GenreShortcutSpec(5)
    }
}
