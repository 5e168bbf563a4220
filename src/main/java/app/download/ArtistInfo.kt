package app.download

import android.content.Context
import android.text.Html
import atradio.app.R
import com.at.BaseApplication
import com.bumptech.glide.Glide
import java.io.File
import java.net.URLEncoder

/** Names, titles and file names of tracks and artists, and the images that go with them. */
object ArtistInfo {
    private val base get() = ApiUrls.baseUrl.value
    private val unsafeChars = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")

    fun text(context: Context, resId: Int) = context.getString(resId)

    fun encodeQuery(text: String): String = URLEncoder.encode(text, "UTF-8")

    /** The encoded search words of [keyword], empty when it has none. */
    fun buildQuery(keyword: String) = keyword.trim().let { if (it.isEmpty()) "" else encodeQuery(it) }

    /** A media-store value, with the store's "<unknown>" and null turned into "". */
    fun normalize(value: String?) = value?.trim()?.takeUnless { it == "<unknown>" } ?: ""

    /** Text of an HTML fragment: entities decoded, spaces collapsed. */
    fun cleanName(html: String) = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replace(Regex("\\s+"), " ").trim()

    /** [text] with spaces collapsed, lower-cased when [lowerCase]. */
    fun format(text: String, lowerCase: Boolean) = text.replace(Regex("\\s+"), " ").trim().let { if (lowerCase) it.lowercase() else it }

    /** The non-blank parts joined by " - ", such as "artist - title". */
    fun formatTitle(vararg parts: String?) = parts.filterNot { it.isNullOrBlank() }.joinToString(" - ")

    /** "Artist - Title" as (title, artist); a text without " - " is all title. */
    fun parseTitle(text: String): Pair<String, String> {
        val at = text.indexOf(" - ")
        return if (at < 0) text.trim() to "" else text.substring(at + 3).trim() to text.substring(0, at).trim()
    }

    /** "Album - Artist" as (album, artist), split at the last " - "; a name without it is all artist. */
    fun splitName(name: String): Pair<String, String> {
        val at = name.lastIndexOf(" - ")
        return if (at < 0) "" to name else name.substring(0, at) to name.substring(at + 3)
    }

    /** [title] with the characters file systems refuse replaced by "_". */
    fun toFileName(title: String) = title.replace(unsafeChars, "_").trim()

    /** The file name of [path], made safe. */
    fun sanitize(path: String) = toFileName(File(path).name)

    fun getExtension(path: String) = Paths.extension(path)

    fun getDefaultName() = BaseApplication.appContext?.getString(R.string.application_title) ?: ""

    fun thumbnail(videoId: String) = "$base/videos/$videoId/thumbnail"
    fun imageUrl(videoId: String) = thumbnail(videoId)
    fun thumbnailUrl(stationId: String) = "$base/radio/$stationId/logo"
    fun urlFor(genreId: String) = ApiUrls.genreUrl(genreId)

    /** [thumbnail] as a path on the base address. */
    fun resolveThumbnail(thumbnail: String) = thumbnail.removePrefix(base)

    /** Loads the image at [path] on the base address into the image cache. */
    fun prefetch(path: String) {
        val context = BaseApplication.appContext ?: return
        Glide.with(context).load(ApiUrls.resolveUrl(path)).preload()
    }
}
