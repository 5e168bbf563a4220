package app.download

import android.content.Context
import android.net.Uri
import app.artist.Track
import app.database.PlaylistPresets
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import java.net.URLEncoder
import java.util.Calendar

/**
 * Addresses and keys of the services the app calls. Every address is built from one base
 * address, the setting "base_url" (http://127.0.0.1:8080 unless set), so runs and tests reach a
 * server on this machine. Keys and markers are settings too, empty until set (but the Dropbox key).
 */
object ApiUrls {
    /** A setting read on each use, as `x.value` or `x()`. */
    class Setting(private val read: () -> String) {
        val value get() = read()
        operator fun invoke() = value
    }

    /** A genre the home screen lists: its title and cover. */
    class Category(val titleRes: Int, val image: String)

    /** The setting [name]: the system property "atradio.[name]", else the app preference, else [default]. */
    fun setting(name: String, default: String = ""): String = System.getProperty("atradio.$name")
        ?: BaseApplication.appContext?.getSharedPreferences("settings", Context.MODE_PRIVATE)?.getString(name, null)
        ?: default

    @JvmField val baseUrl = Setting { setting("base_url", "http://127.0.0.1:8080").trimEnd('/') }
    private val base get() = baseUrl.value

    fun getBaseUrl() = base
    val BASE_URL get() = base
    fun apiUrl() = "$base/api"
    val defaultEndpoint = Setting { "/default" }

    /** [path] on the base address; a full address stays as it is. */
    fun resolveUrl(path: String) = if (path.contains("://")) path else "$base/${path.trimStart('/')}"
    fun buildUrl(path: String) = resolveUrl(path)
    fun suffix() = setting("url_suffix")

    val apiKey = Setting { setting("chat_api_key") }
    val chatModel = Setting { setting("chat_model") }
    val chatToken = Setting { setting("chat_token") }
    /** The Dropbox app key; the manifest registers the sign-in's return scheme for "atradio" (db-atradio). */
    val dropboxAppKey = Setting { setting("dropbox_app_key", "atradio") }
    val dateMarker = Setting { setting("date_marker") }
    fun getArtistName() = Setting { setting("artist_name") }

    val refererUrl = Setting { "$base/" }
    fun referer() = refererUrl.value
    val channelPath = Setting { "/channel/" }
    val mascotBaseUrl = Setting { "$base/mascots/" }
    val howToDownloadUrl = Setting { "$base/how-to-download" }
    /** The page about the provider [name] (e.g. "hearthis"). */
    fun providerSite(name: String) = "$base/providers/$name"
    val googleLyricsQueryPrefix = Setting { "$base/lyrics/search?q=" }
    val googleLyricsQuerySuffix = Setting { setting("lyrics_query_suffix") }
    val trackSearchPrefix = Setting { "$base/tracks/search?key=" }
    val trackSearchSuffix = Setting { "&q=" }
    val artistSearchPrefix = Setting { "$base/artists/search?key=" }
    val artistSearchSuffix = Setting { "&q=" }

    val searchUrl = Setting { "$base/search?q=" }
    fun searchUrl(text: String): String = searchUrl.value + URLEncoder.encode(text, "UTF-8")
    val search get() = "$base/search?page=%d&q=%s"
    val keyword get() = "$base/search/keywords?q=%s&page=%d"
    val urlTemplate get() = "$base/search/titles?page=%d&q=%s"

    val jamendoTrackUrl get() = "$base/jamendo/tracks/"
    val soundCloudStreamFormat get() = "$base/soundcloud/%s/stream"
    val cloudLinkFormat get() = "$base/cloud/%s"

    val countryUrlPrefix get() = "$base/charts/country/"
    val localizedUrlPrefix get() = "$base/charts/local/"
    val fallbackUrlPrefix get() = "$base/charts/fallback/"
    val spanishPortugueseUrl get() = "$base/charts/local/es-pt"
    val popularListUrl get() = "$base/popular?"

    val firstNewMusicSource = Setting { "$base/new-music/1" }
    val secondNewMusicSource = Setting { "$base/new-music/2" }
    val thirdNewMusicSource = Setting { "$base/new-music/3" }
    val fourthNewMusicSource = Setting { "$base/new-music/4" }
    val newMusicImageUrl get() = "$base/new-music/image"

    /** The host of image addresses, and the one put in its place ("image_host", the same unless set). */
    fun imageHost(): String = Uri.parse(base).authority ?: ""
    val imageHostReplacement get() = setting("image_host", imageHost())

    val bestMusicFeed get() = "$base/best-music"
    val bestMusicImage get() = "$base/best-music/image"
    fun bestChoiceUrl(code: String) = "$base/genres/$code/best"
    fun bestChoiceImageUrl(code: String) = "$base/genres/$code/best/image"
    fun genreUrl(code: String) = "$base/genres/$code"
    fun feedFor(code: String) = "$base/genres/$code/feed"
    fun imageFor(code: String) = "$base/genres/$code/image"
    fun genreCoverUrl(code: String) = imageFor(code)
    fun playlistCoverUrl(key: String) = "$base/playlists/$key/cover"
    fun videoImageUrl(id: String) = ArtistInfo.imageUrl(id)

    fun topByCountry() = AppSettings.localize(AppSettings.countryTopUrl())
    fun trendingByCountry() = AppSettings.localize(AppSettings.countryTrendingUrl())

    /** A key made of an address on the base address, e.g. ".../charts/top/us" gives "charts_top_us". */
    fun toKey(url: String) = url.removePrefix(base).trim('/').replace('/', '_')
    fun topHitsPlaylist() = toKey(topByCountry())
    fun trendingPlaylist() = toKey(trendingByCountry())

    /** Season of the year: 1 Halloween (October), 2 Christmas (December), 3 Valentine's (February), 4 Advent (November), else 0. */
    fun currentSeason() = when (Calendar.getInstance().get(Calendar.MONTH)) {
        Calendar.OCTOBER -> 1
        Calendar.DECEMBER -> 2
        Calendar.FEBRUARY -> 3
        Calendar.NOVEMBER -> 4
        else -> 0
    }

    /** Genre codes with a name of their own, in list order. */
    fun genreNameResIds() = linkedMapOf(
        "rg" to R.string.genre_reggaeton, "hh" to R.string.genre_hip_hop, "hs" to R.string.genre_house,
        "tr" to R.string.genre_trance, "la" to R.string.genre_latin, "ft" to R.string.genre_workout,
        "kp" to R.string.genre_k_pop, "el" to R.string.genre_electronic, "dn" to R.string.genre_dance_music,
        "78" to R.string.genre_70s_80s, "xm" to R.string.genre_christmas, "hl" to R.string.genre_halloween,
        "va" to R.string.genre_valentine_s_day, "cm" to R.string.genre_compilations,
    )

    fun resourceIds() = genreNameResIds()

    /** How many preset entries each genre code has. */
    fun genreCounts() = PlaylistPresets.genreItems.filter { it.category == "dl_genre" }.groupingBy { it.key }.eachCount()

    /**
     * Named genres from [from], at most [count]: with [defaultsOnly] the ones in Options.genres
     * (all when none is chosen), [sorted] by their name in [context].
     */
    fun loadGenres(context: Context?, defaultsOnly: Boolean, sorted: Boolean, from: Int, count: Int): List<GenreInfo> {
        var genres = genreNameResIds().keys.map { GenreInfo(it) }
        val chosen = Options.genres.split(",")
        if (defaultsOnly && genres.any { it.key in chosen }) genres = genres.filter { it.key in chosen }
        if (sorted && context != null) genres = genres.sortedBy { context.getString(it.nameRes) }
        return genres.drop(from).take(count)
    }

    fun genreList(context: Context?, defaultsOnly: Boolean = false) = loadGenres(context, defaultsOnly, true, 0, Int.MAX_VALUE)

    fun loadCategories(context: Context?, defaultsOnly: Boolean, sorted: Boolean, from: Int, count: Int) =
        loadGenres(context, defaultsOnly, sorted, from, count).map { Category(it.nameRes, it.thumbnail) }

    /** No usable image address: blank, or neither an address nor a file path. */
    fun isInvalid(url: String?) = url.isNullOrBlank() || !(url.contains("://") || url.startsWith("/"))

    fun titleFromPath(path: String) = Paths.displayName(path)

    /** "artist - title", or [fallback] when both are blank. */
    fun formatTitle(title: String, artist: String, fallback: String) = ArtistInfo.formatTitle(artist, title).ifBlank { fallback }

    /** What a share is about, for the share event: "artist - title", null when unknown. */
    fun shareInfo(track: Track): String? = ArtistInfo.formatTitle(track.artist, track.title).ifBlank { null }
}
