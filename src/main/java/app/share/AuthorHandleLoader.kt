/*
 * Fetches a JSON document for one video id through the shared client and cuts its author_url down
 * to the part from the first "@" onward. It returns an empty string when the response is empty or
 * cannot be parsed.
 */
package app.share

import app.download.ApiKeys
import app.download.MediaFetcher
import app.playback.tasks.ErrorReporter
import org.json.JSONObject

class AuthorHandleLoader(private val videoId: String) {

    suspend fun load(): String {
        var author: String? = ""

        val response: String = MediaFetcher.sharedClient.resolveUrl(ApiKeys.authorApiKey.value + videoId)

        if (response.isNotEmpty()) {
            try {
                // optString falls back to "" when author_url is absent, so a document without that
                // key yields an empty result.
                val authorUrl = JSONObject(response).optString("author_url", "")
                try {
                    // keep the handle part starting at "@"
                    val startIndex = authorUrl.indexOf("@")
                    // A result of -1 (no "@") or 0 keeps the whole url; for example ".../@name"
                    // becomes "@name".
                    if (startIndex > 0) {
                        author = authorUrl.substring(startIndex, authorUrl.length)
                    } else {
                        author = authorUrl
                    }
                } catch (e: java.lang.Exception) {
                    ErrorReporter.reportError(e, false)
                    author = authorUrl
                }
            } catch (e: java.lang.Exception) {
                ErrorReporter.reportError(e, false)
            }
        }

        return author ?: ""
    }
}
