package app.links

import app.download.MediaFetcher

/** Follows the redirects of [link]. */
class LinkResolver(private val link: String) {
    /** The address [link] leads to; the link itself when it can't be reached. */
    fun run(): String = MediaFetcher.sharedClient.request(null, link, false, null)?.use { it.request.url.toString() } ?: link
}
