/*
 * Maps an integer selector to a value, usually a URL string built from AppSettings. invoke checks
 * the selector first: 26 yields a HashMap from numbers to two-letter codes, and 25 yields a map
 * from genre keys to display labels. Every other selector, including ones outside 0 to 28, is
 * passed to resolveUrl. resolveUrl joins an AppSettings base with a path suffix or feed code, or
 * returns a StringDecoder result for selectors it does not list.
 */
package app.download

import kotlin.jvm.internal.Lambda

/**
 * The selector is fixed at construction, so every call on an instance takes the same branch, and
 * the Lambda base declares arity 0.
 */
class EndpointUrlProvider(private val selector: Int) : Lambda<Any>(0), () -> Any {

    override operator fun invoke(): Any = when (selector) {
        0 -> resolveUrl()
        1 -> resolveUrl()
        2 -> resolveUrl()
        3 -> resolveUrl()
        4 -> resolveUrl()
        5 -> resolveUrl()
        6 -> resolveUrl()
        7 -> resolveUrl()
        8 -> resolveUrl()
        9 -> resolveUrl()
        10 -> resolveUrl()
        11 -> resolveUrl()
        12 -> resolveUrl()
        13 -> resolveUrl()
        14 -> resolveUrl()
        15 -> resolveUrl()
        16 -> resolveUrl()
        17 -> resolveUrl()
        18 -> resolveUrl()
        19 -> resolveUrl()
        20 -> resolveUrl()
        21 -> resolveUrl()
        22 -> resolveUrl()
        23 -> resolveUrl()
        24 -> resolveUrl()
        // Selector 26 builds a new HashMap on each call, so a caller can change the map without
        // affecting later calls.
        26 -> HashMap<Int, String>().apply {
            put(1, "yt")
            put(2, "yp")
            put(60, "jm")
            put(30, "rs")
            put(40, "rw")
            put(70, "pd")
            put(90, "ht")
            put(100, "sp")
        }
        27 -> resolveUrl()
        28 -> resolveUrl()
        25 -> mapOf(
            "latin music" to "Latin",
            "urban-contemporary" to "Urban",
            "trap-hip-hop" to "Trap",
            "kpop" to "K-Pop",
            "gospel music" to "Gospel",
        )
        else -> resolveUrl()
    }

    fun resolveUrl(): String = when (selector) {
        0 -> "https://" + AppSettings.apiHost.value + "/v1"
        1 -> StringDecoder.decode("")
        2 -> StringDecoder.decode("")
        3 -> StringDecoder.decode("")
        4 -> StringDecoder.decode("")
        5 -> AppSettings.linkBaseUrl.value + "p/"
        6 -> AppSettings.feedUrl("xm")
        7 -> AppSettings.feedUrl("dn")
        8 -> AppSettings.feedDetailUrl("dn")
        9 -> AppSettings.feedUrl("el")
        10 -> AppSettings.feedDetailUrl("el")
        11 -> AppSettings.feedUrl("hl")
        12 -> AppSettings.feedUrl("hh")
        13 -> AppSettings.serverUrl() + "/jm/"
        14 -> AppSettings.feedUrl("kp")
        15 -> AppSettings.serverUrl() + "/r-an"
        16 -> AppSettings.serviceBaseUrl.value + "/tp"
        17 -> AppSettings.feedUrl("rg")
        18 -> AppSettings.feedUrl("sm")
        19 -> AppSettings.feedUrl("tp")
        20 -> AppSettings.serverUrl() + "/cr/tp"
        21 -> AppSettings.feedDetailUrl("tp")
        22 -> AppSettings.serverUrl() + "/t-u1"
        23 -> AppSettings.serverUrl() + "/cr/tr"
        24 -> AppSettings.feedUrl("va")
        27 -> AppSettings.serverUrl() + ""
        28 -> AppSettings.serverUrl() + ""
        else -> StringDecoder.decode("")
    }

}
