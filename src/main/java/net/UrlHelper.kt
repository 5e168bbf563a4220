package net

import app.download.ApiUrls

object UrlHelper {
    /** [url] ready for a request: trimmed, and a path put on the base address. */
    fun prepare(url: String) = ApiUrls.resolveUrl(url.trim())
}
