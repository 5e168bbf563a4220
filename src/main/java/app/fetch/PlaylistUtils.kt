/*
 * Gathers stateless helpers for playlists: copying and merging Playlist fields and tracks,
 * building tracks and track items, choosing region-dependent list URLs and share paths, and
 * checking whether a list is stale against a stored timestamp. The object keeps no mutable state,
 * and the tab-key set and region map are built once on first use. Merging goes from
 * copyPlaylistInto to addUniqueTracks, which treats tracks with the same url as duplicates, while
 * moveToPlaylist treats tracks with the same identity key as duplicates.
 */
package app.fetch

import android.content.Context
import android.widget.Toast

import atradio.app.R

import app.coroutines.CoroutineDispatchers

import com.at.BaseApplication
import com.at.components.options.Options

import java.util.Locale

import collections.CollectionUtils

import net.UrlHelper

import app.feed.MessageHelper

import app.download.DensityUtils
import app.download.ArtistInfo
import app.download.LocaleHelper
import app.download.ApiUrls
import app.download.AppConfig
import app.download.AppSettings
import com.at.MainActivity
import helpers.TrackItem

import strings.StringUtils

import app.artist.Track
import app.playback.ListFetchTask
import app.database.DatabaseFiles
import app.database.DatabaseRead
import app.ui.listeners.ToastUtils
import analytics.Analytics
import queries.PlaylistTimestampQuery

object PlaylistUtils {

    /**
     * lazyTabKeys turns this array into a hash set on first access; the three empty strings
     * collapse into one, which leaves 19 distinct keys out of 21.
     */
    val tabKeys = arrayOf(
        "playlist", "search", "", "genres", "live", "new_search", "history", "queue",
        "bookmarks", "", "", "playlists_screen", "artist", "album", "genre", "tracks", "atl", "hearthis_genre",
        "reco", "dl_genre", "offline_video"
    )
    val lazyTabKeys by lazy { hashSetOf(*tabKeys) }

    /** The trending music list of each country, by its two-letter code. */
    val regionMap = lazy { AppConfig.supportedCountries.associateWithTo(HashMap()) { "${AppSettings.countryTrendingUrl()}/$it" } }

    /** The top hits of the user's country. */
    fun topHitsUrl() = ApiUrls.topByCountry()

    /** Adds to [playlist] the tracks of the list at [url], else of [fallback] (see ListFetchTask). */
    suspend fun loadPlaylist(context: Context, playlist: Playlist, url: String, fallback: String) = ListFetchTask(context, playlist, url, fallback)()

    /** Opens the list at [url] under the title [title]. */
    fun openRemote(url: String, title: String) = MessageHelper.showLink(url, title)

    /** Puts [track] first in [playlist], out of any place it had there. */
    @Suppress("UNUSED_PARAMETER")
    fun moveToPlaylist(activity: MainActivity, playlist: Playlist, track: Track?) {
        if (track == null) return
        // Every earlier copy with the same identity key is dropped first, so the track ends up in
        // the list exactly once, at index 0.
        playlist.tracks.removeAll { it.identityKey() == track.identityKey() }
        playlist.tracks.add(0, track)
    }

    /**
     * Runs fetchList for query on the IO dispatcher through Analytics.runWith and suspends until
     * it returns.
     */
    suspend fun fetchInBackground(
        context: Context,
        query: String
    ) = Analytics.runWith(CoroutineDispatchers.io) { fetchList(context, query) }

    /**
     * Builds a new Playlist carrying the metadata fields of playlist, including id and query; the
     * track list is not among the fields set, so the copy keeps whatever tracks a fresh Playlist
     * starts with.
     */
    fun copyPlaylist(
        playlist: Playlist
    ): Playlist {
        return Playlist().apply {
            id = playlist.id
            title = playlist.title
            description = playlist.description
            type = playlist.type
            url = playlist.url
            query = playlist.query
            refreshInterval = playlist.refreshInterval
            trackCount = playlist.trackCount
            position = playlist.position
            thumbnail = playlist.thumbnail
            subtitle = playlist.subtitle
            flags = playlist.flags
        }
    }

    /**
     * Fields flow from result into playlist, overwriting all of its metadata, and result's tracks
     * are then merged with playlist's own tracks rather than replacing them.
     */
    fun copyPlaylistInto(
        result: Playlist,
        playlist: Playlist
    ) {
        playlist.id = result.id
        playlist.title = result.title
        playlist.description = result.description
        playlist.type = result.type
        playlist.url = result.url
        playlist.refreshInterval = result.refreshInterval
        playlist.trackCount = result.trackCount
        playlist.position = result.position
        playlist.thumbnail = result.thumbnail
        playlist.subtitle = result.subtitle
        playlist.flags = result.flags
        playlist.query = result.query
        addUniqueTracks(result.tracks, playlist)
    }

    fun addUniqueTracks(
        tracks: List<Track>,
        playlist: Playlist
    ) {
        // Empty input leaves the playlist untouched, including its trackCount.
        if (tracks.isNotEmpty()) {
            // The incoming tracks go ahead of the existing ones, and distinctBy keeps the first
            // track for each url, so an incoming track replaces an old one with the same url. For
            // example, incoming [a, b] and existing [b', c], where b and b' share a url, give [a,
            // b, c] and a trackCount of 3.
            val all = CollectionUtils.concat(tracks, playlist.tracks)
            playlist.tracks = ArrayList(all.distinctBy { it.url })
            playlist.trackCount = playlist.tracks.size
        }
    }

    fun toTrackItems(
        playlist: ArrayList<Track>
    ): ArrayList<TrackItem> {
        // Makes one TrackItem per track, in the same order, from key(), the id narrowed to Int,
        // the subtitle, the title and the url.
        return ArrayList(playlist.map { TrackItem(it.key(), it.id.toInt(), it.subtitle, it.title, it.url) })
    }

    fun createTrack(
        resId: Int,
        url: String,
        title: String,
        thumb: String
    ): Track {
        return Track().apply {
            // A title is used only when it is not exactly empty; the url is always kept. A
            // whitespace-only title still counts as a title.
            if (title != "") this.title = title
            this.url = url
            // The subtitle is the resId string read from the main activity, or an empty string
            // when there is no main activity or it is destroyed or finishing.
            subtitle = BaseApplication.mainActivity
                ?.takeIf { !it.isDestroyed && !it.isFinishing }
                ?.getString(resId) ?: ""
            thumbnail = thumb
        }
    }

    fun showAddedToast(
        text: String
    ) {
        // Nothing is shown without a live main activity; otherwise the added_to string is
        // formatted with the display title of text.
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        ToastUtils.show(
            activity, Toast.LENGTH_SHORT,
            activity.getString(R.string.added_to).format(
                DensityUtils.displayTitle(activity, text)
            )
        )
    }

    fun getShareFilePath(
        context: Context?,
        playlistTitle: String,
        isTablet: Boolean
    ): String {
        // A title whose file name comes out blank falls back to the name playlist.
        val fileName = ArtistInfo.toFileName(playlistTitle)
            .ifBlank { "playlist" }
        // Tablets get <filesDir>/share/<name>.atl and other devices get .atlt, so the name Mix on
        // a tablet gives <filesDir>/share/Mix.atl.
        return "${context?.filesDir}${if (isTablet) "/share/%s.atl" else "/share/%s.atlt"}"
            .format(Locale.getDefault(), fileName)
    }

    fun buildCountryUrl(
        countryCode: String
    ) = ApiUrls.countryUrlPrefix + LocaleHelper.normalize(countryCode)

    /* Returns url depending on locale/language code */
    fun getLocalizedUrl(): String {
        // A country chosen in Options wins over the device's country, which is used only when that
        // option is blank.
        if (!StringUtils.isBlank(Options.countryCode)) {
            return ApiUrls.localizedUrlPrefix + LocaleHelper.normalize(Options.countryCode)
        }
        val code = LocaleHelper.currentCountry()
        // For this one code, Spanish or Portuguese speakers get their own list and everyone else
        // gets the pc suffix; any other code is appended as it is, without normalize.
        return if (code == "KnhFrn") {
            if (LocaleHelper.languageName() == "spanish"
                || LocaleHelper.languageName() == "portuguese") {
                ApiUrls.spanishPortugueseUrl
            } else {
                ApiUrls.localizedUrlPrefix + "pc"
            }
        } else {
            ApiUrls.localizedUrlPrefix + code
        }
    }

    /* Returns url depending on locale/language code */
    fun getFallbackUrl(): String {
        // Makes the same choice as getLocalizedUrl, but with the fallback prefix and without the
        // language branch.
        if (!StringUtils.isBlank(Options.countryCode)) {
            return ApiUrls.fallbackUrlPrefix + LocaleHelper.normalize(Options.countryCode)
        }
        val code = LocaleHelper.currentCountry()
        return if (code == "KnhFrn") {
            ApiUrls.fallbackUrlPrefix + "pc"
        } else {
            ApiUrls.fallbackUrlPrefix + code
        }
    }

    fun findResourceId(context: Context, resourceValue: String): Int {
        // The map is rebuilt on every call and keyed by each resource's resolved text; when two
        // resources resolve to the same text, associate keeps the later one.
        val resourceMap = ApiUrls.resourceIds().entries.associate {
            context.getString(it.value) to it.value
        }
        // -1 means that no resource's text equals resourceValue.
        return resourceMap[resourceValue] ?: -1
    }

    fun getThankYouUrl(): String {
        val baseUrl = ApiUrls.baseUrl()
        val country = LocaleHelper.normalize(LocaleHelper.systemCountry())
        // The normalized system country fills the last path segment only when it is non-blank and
        // in supportedCodes; otherwise the default country is used.
        return "$baseUrl/t/ty/" + if (!StringUtils.isBlank(country)
            && LocaleHelper.supportedCodes.contains(country)
        ) {
            country
        } else {
            LocaleHelper.defaultCountry()
        }
    }

    fun downloadToFile(
        url: String,
        name: String
    ) {
        MessageHelper.request(
            UrlHelper.prepare(url),
            name,
            432_000_000L,
            true,
            "",
            true
        )
    }

    suspend fun isStale(
        context: Context,
        playlist: Playlist
    ): Boolean {
        // An interval of -1 means the list is never stale, and a playlist whose id is -1 is never
        // stale either; in both cases no database read is made.
        if (playlist.refreshInterval == -1L) return false
        val playlistId = playlist.id
        if (playlistId == -1L) return false

        // Reads the stored timestamp on the database executor and suspends until the read returns.
        val timestamp = (Analytics.runWith(
            DatabaseFiles.executor,
            DatabaseRead(
                context,
                0L,
                PlaylistTimestampQuery(playlistId)
            )
        ) as Number).toLong()
        // The list is stale once strictly more than refreshInterval milliseconds have passed; for
        // example, an interval of 3_600_000 and a timestamp two hours old give 7_200_000 >
        // 3_600_000, so the result is true.
        return System.currentTimeMillis() - timestamp > playlist.refreshInterval
    }

}
