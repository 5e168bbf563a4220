@file:Suppress("UNUSED_PARAMETER")

package pages

import android.content.Intent
import app.download.ApiUrls
import app.download.ArtistInfo
import app.feed.MessageHelper
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication

/**
 * Opens what a tap on a cell, row or chip asks for: list pages, searches, links and shares. The
 * trailing [mask] of some calls tells which of their other arguments the caller left as they were.
 */
object ActionHelper {
    private fun text(resId: Int) = BaseApplication.appContext?.getString(resId).orEmpty()

    /** All songs of the genre or artist [query]. */
    fun openAllSongs(query: String, replace: Boolean, locked: Boolean) = MessageHelper.searchArtist(query)

    /** The songs most [sort] (e.g. "popular") in the last [periodMs] for [query] in the genre [genreCode]. */
    fun openTrending(periodMs: Long, query: String, sort: String, genreCode: String) = MessageHelper.showLink(
        ApiUrls.popularListUrl + "q=" + ArtistInfo.encodeQuery(query) + "&sort=$sort&genre=$genreCode&period=$periodMs", query,
    )

    /** Opens [url] outside the app. */
    fun openUrl(url: String) = ToastUtils.openUrl(BaseApplication.mainActivity, url, true)

    /** The list at [url] titled [title], fresh for [maxAge] ms. */
    fun openPlaylist(url: String, title: String, maxAge: Long, replace: Boolean, referer: String?, mask: Int) =
        MessageHelper.openLink(url, replace, title, maxAge.toInt(), false, false, mask)

    fun showPlaylist(url: String, replace: Boolean, title: String, maxAge: Long, locked: Boolean, shuffle: Boolean, mask: Int) =
        MessageHelper.openLink(url, replace, title, maxAge.toInt(), locked, shuffle, mask)

    /** More of the home screen's music: its popular music page. */
    fun openMore() {
        BaseApplication.mainActivity?.openSection()
    }

    /** The page found for [query], a text or an address. */
    fun openByType(query: String, mask: Int) = MessageHelper.searchArtist(query)

    fun openSearch(query: String, replace: Boolean, title: String?, locked: Boolean, mask: Int) =
        MessageHelper.show(title ?: query, query, "")

    fun openSearchLabel(query: String, label: String) = MessageHelper.show(label, query, "")

    fun openTopByCountry() = MessageHelper.showLink(ApiUrls.topByCountry(), text(R.string.top_hits))

    fun openTrendingByCountry() = MessageHelper.showLink(ApiUrls.trendingByCountry(), text(R.string.trending))

    /** The genre [name], whose list is at [url]. */
    fun openGenre(name: String, url: String) = MessageHelper.showLink(url, name)

    /** Offers to share [text] with the link [url], under the subject [title]. */
    fun shareTrack(text: String, title: String, url: String) {
        val activity = BaseApplication.mainActivity ?: return
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, "$text\n$url")
        activity.startActivity(Intent.createChooser(intent, title))
    }
}
