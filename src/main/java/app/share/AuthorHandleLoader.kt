package app.share

import app.download.ApiKeys
import app.download.MediaFetcher
import app.playback.tasks.ErrorReporter
import org.json.JSONObject

class AuthorHandleLoader(private val videoId: String) {

    suspend fun load(): String {
        var author: String? = ""

        val authorUrl: String = MediaFetcher.sharedClient.resolveUrl(ApiKeys.authorApiKey.value + videoId)

        if (authorUrl.isNotEmpty()) {
            try {
                val author_url = JSONObject(authorUrl).optString("author_url", "")
                try {
                    // keep the handle part starting at "@"
                    val startIndex = author_url.indexOf("@")
                    if (startIndex > 0) {
                        author = author_url.substring(startIndex, author_url.length)
                    } else {
                        author = author_url
                    }
                } catch (e: java.lang.Exception) {
                    ErrorReporter.reportError(e, false)
                    author = author_url
                }
            } catch (e: java.lang.Exception) {
                ErrorReporter.reportError(e, false)
            }
        }

        return author ?: ""
    }
}
