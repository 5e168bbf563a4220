package app.download

import android.text.format.DateUtils.HOUR_IN_MILLIS
import app.database.PlaylistPresets
import atradio.app.R
import com.at.BaseApplication

/**
 * An entry of the genre lists: a genre by its code ([category] "dl_genre"), a preset by its key
 * (such as "top_by_country"), or a feed with its cover. [interval] is how long its list stays fresh.
 */
class GenreInfo(
    val nameRes: Int,
    val thumbnail: String,
    val url: String,
    val key: String,
    val interval: Long,
    val category: String,
) {
    constructor(code: String) : this(
        ApiUrls.genreNameResIds()[code] ?: R.string.genre, ApiUrls.imageFor(code), ApiUrls.feedFor(code),
        code, HOUR_IN_MILLIS * 11, "dl_genre",
    )
    constructor(nameRes: Int, interval: Long, key: String) : this(nameRes, "", "", key, interval, "preset")
    constructor(thumbnail: String, url: String, nameRes: Int, interval: Long) : this(nameRes, thumbnail, url, "", interval, "feed")
    constructor(nameRes: Int, thumbnail: String, url: String) : this(nameRes, thumbnail, url, "", HOUR_IN_MILLIS * 11, "feed")

    val id get() = key.ifEmpty { url }
    val type get() = key
    val name: String get() = BaseApplication.appContext?.getString(nameRes) ?: key
    val title get() = name

    /** Position among the presets, -1 when not one of them. */
    val index get() = PlaylistPresets.genreItems.indexOf(this)
}
