/*
 * Keys and markers are read from settings on each access, and the addresses are rebuilt from the
 * current base address, so a changed setting applies at once.
 */
package app.download

import app.download.ApiUrls.Setting

/** Service keys (settings, empty until set), list markers and the addresses named after keys. */
object ApiKeys {
    private val base get() = ApiUrls.baseUrl.value

    val YOUTUBE_DATA_V3_API_KEY = Setting { ApiUrls.setting("youtube_data_api_key") }
    val apiKey = Setting { ApiUrls.setting("api_key") }
    val itemMarker = Setting { ApiUrls.setting("item_marker") }
    val linkMarker = Setting { ApiUrls.setting("link_marker") }

    val videoApiKey = Setting { "$base/videos/" }
    val authorApiKey = Setting { "$base/authors/" }
    val artistSuggestUrl get() = "$base/artists/suggest?q="
    /**
     * The %d takes the page number, and the query text goes after "q=".
     */
    val urlTemplate = Setting { "$base/search/lists?page=%d&q=" }
    fun buildBaseUrl() = "$base/search/pages?page=%d&q="
}
