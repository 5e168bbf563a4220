/*
 * Backs the home shortcut slots with numbered behaviours: each kind is either a content provider,
 * returning a cover image URL or a localized title, or an action that opens a screen, card, genre
 * or tab. invoke is the single entry point; it routes title kinds to title and action kinds to
 * action, returning the action's Unit so callers get Any either way. Most genre slots use three
 * consecutive kinds, image, title, then action, for example reggaeton at 9, 10 and 11. A new kind
 * has to be added both to invoke's lists and to the matching when branch.
 */
package app.ui.home

import analytics.Analytics
import app.download.ApiUrls
import app.feed.MessageHelper
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import common.AppUtils
import kotlin.jvm.internal.Lambda
import pages.MainPages

// Each instance backs one shortcut slot; kind decides whether it yields a title/image or runs an action.
class HomeShortcutSpec(val kind: Int) : Lambda<Any>(0), () -> Any {

    /**
     * Depending on kind, this returns an image URL or a localized string. String kinds give ""
     * rather than throwing when BaseApplication.mainActivity is null. Unknown kinds fall back to the "hs"
     * genre cover.
     */
    fun title(): String =
        when (kind) {
            0 -> BaseApplication.mainActivity?.getString(R.string.top_rated).orEmpty()
            // Top hits and trending covers come from playlists resolved by ApiUrls, while genre
            // covers are built from a short genre key.
            3 -> ApiUrls.playlistCoverUrl(ApiUrls.topHitsPlaylist())
            6 -> ApiUrls.playlistCoverUrl(ApiUrls.trendingPlaylist())
            9 -> ApiUrls.genreCoverUrl("rg")
            10 -> BaseApplication.mainActivity?.getString(R.string.genre_reggaeton).orEmpty()
            13 -> ApiUrls.genreCoverUrl("hh")
            14 -> BaseApplication.mainActivity?.getString(R.string.genre_hip_hop).orEmpty()
            17 -> ApiUrls.genreCoverUrl("tr")
            18 -> BaseApplication.mainActivity?.getString(R.string.genre_trance).orEmpty()
            21 -> ApiUrls.genreCoverUrl("la")
            22 -> BaseApplication.mainActivity?.getString(R.string.genre_latin).orEmpty()
            25 -> ApiUrls.genreCoverUrl("ft")
            26 -> BaseApplication.mainActivity?.getString(R.string.genre_workout).orEmpty()
            else -> ApiUrls.genreCoverUrl("hs")
        }

    /**
     * Branches that go through BaseApplication.mainActivity do nothing while it is null. Kind 28 and any
     * unknown kind open themes.
     */
    fun action() {
        when (kind) {
            // Kinds 1 and 2 differ: kind 1 opens the lyrics screen directly, while kind 2 goes
            // through Analytics with the main activity.
            1 -> AppUtils.openLyricsScreen()

            2 -> BaseApplication.mainActivity?.let { Analytics.openLyrics(it, null, 6) }
            // Card kinds 4 and 7 open a feed card through MessageHelper, while their paired kinds
            // 5 and 8 act on the main activity directly.
            4 -> MessageHelper.openSleepTimerCard()
            5 -> BaseApplication.mainActivity?.openSleepTimer()
            7 -> MessageHelper.openIdentifyCard()
            8 -> BaseApplication.mainActivity?.identifyTrack()
            11 -> MessageHelper.openGenre(R.string.genre_reggaeton)
            12 -> BaseApplication.mainActivity?.openThemes()
            15 -> MessageHelper.openGenre(R.string.genre_hip_hop)
            // The main activity is only checked for presence here; the tab switch itself goes
            // through MainPages.
            16 -> BaseApplication.mainActivity?.let { MainPages.selectTab(R.string.radio) }
            19 -> MessageHelper.openGenre(R.string.genre_trance)
            20 -> BaseApplication.mainActivity?.let { MainActivity.openSubmitActivity(it) }
            23 -> MessageHelper.openGenre(R.string.genre_latin)
            24 -> BaseApplication.mainActivity?.openSleepTimer()
            27 -> MessageHelper.openGenre(R.string.genre_workout)
            else -> BaseApplication.mainActivity?.openThemes()
        }
    }

    override fun invoke(): Any {
        return when (kind) {
            // An unlisted kind such as 29, the hs image, takes the else branch here and again in
            // title, which gives the hs genre cover URL.
            0, 3, 6, 9, 10, 13, 14, 17, 18, 21, 22, 25, 26 -> title()
            // Kind 28 is listed explicitly but reaches action's else branch, which opens themes
            // just as kind 12 does.
            1, 2, 4, 5, 7, 8, 11, 12, 15, 16, 19, 20, 23, 24, 27, 28 -> {
                action()
            }

            else -> title()
        }
    }

    /**
     * These are shared instances used by every adapter. The kind number decides behaviour.
     */
    companion object {
        val topRatedTitle = HomeShortcutSpec(0)
        val lyricsAction = HomeShortcutSpec(1)
        val lyricsSearchAction = HomeShortcutSpec(2)
        val topHitsImage = HomeShortcutSpec(3)
        val sleepTimerCardAction = HomeShortcutSpec(4)
        val sleepTimerAction = HomeShortcutSpec(5)
        val trendingImage = HomeShortcutSpec(6)
        val identifyCardAction = HomeShortcutSpec(7)
        val identifyAction = HomeShortcutSpec(8)
        val reggaetonImage = HomeShortcutSpec(9)
        val reggaetonTitle = HomeShortcutSpec(10)
        val reggaetonAction = HomeShortcutSpec(11)
        val themesSelectAction = HomeShortcutSpec(12)
        val hipHopImage = HomeShortcutSpec(13)
        val hipHopTitle = HomeShortcutSpec(14)
        val hipHopAction = HomeShortcutSpec(15)
        val radioAction = HomeShortcutSpec(16)
        val tranceImage = HomeShortcutSpec(17)
        val tranceTitle = HomeShortcutSpec(18)
        val tranceAction = HomeShortcutSpec(19)
        val promoteAction = HomeShortcutSpec(20)
        val latinImage = HomeShortcutSpec(21)
        val latinTitle = HomeShortcutSpec(22)
        val latinAction = HomeShortcutSpec(23)
        val sleepTimerOpenAction = HomeShortcutSpec(24)
        val workoutImage = HomeShortcutSpec(25)
        val workoutTitle = HomeShortcutSpec(26)
        val workoutAction = HomeShortcutSpec(27)
        val themesOpenAction = HomeShortcutSpec(28)
        val hsImage = HomeShortcutSpec(29)
    }
}
