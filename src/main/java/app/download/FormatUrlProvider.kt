/*
 * Produces a string for a fixed selector, mostly a URL that puts an AppSettings base in front of a
 * StringDecoder result. invoke just returns formatUrl, so every selector yields a String, and
 * selector 19 formats the current date instead.
 */
package app.download

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Lambda

class FormatUrlProvider(private val selector: Int) : Lambda<Any>(0), () -> Any {

    override operator fun invoke(): Any = formatUrl()

    /**
     * Selectors above 28 or below 0 fall to the else branch, which is built from pageBaseUrl.
     */
    fun formatUrl(): String = when (selector) {
        0 -> StringDecoder.decode("")
        1 -> StringDecoder.decode("")
        2 -> StringDecoder.decode("")
        3 -> AppSettings.assetBaseUrl.value + StringDecoder.decode("")
        4 -> StringDecoder.decode("")
        5 -> AppSettings.assetBaseUrl.value + StringDecoder.decode("")
        6 -> StringDecoder.decode("")
        7 -> StringDecoder.decode("")
        8 -> StringDecoder.decode("")
        9 -> AppSettings.contentServerUrl() + StringDecoder.decode("")
        10 -> AppSettings.catalogBaseUrl.value + StringDecoder.decode("")
        11 -> AppSettings.catalogBaseUrl.value + StringDecoder.decode("")
        12 -> AppSettings.contentServerUrl() + StringDecoder.decode("")
        13 -> AppSettings.contentServerUrl() + StringDecoder.decode("")
        14 -> AppSettings.contentServerUrl() + StringDecoder.decode("")
        15 -> StringDecoder.decode("")
        16 -> AppSettings.contentServerUrl() + StringDecoder.decode("")
        17 -> StringDecoder.decode("")
        18 -> StringDecoder.decode("")
        19 -> {
            // The date is formatted with Locale.US so the output does not depend on the device
            // locale, and drop(1) then removes the first character.
            val formatted = SimpleDateFormat("", Locale.US).format(Date())
            formatted.drop(1)
        }
        20 -> AppSettings.serverUrl() + ""
        21 -> StringDecoder.decode("")
        22 -> StringDecoder.decode("")
        23 -> StringDecoder.decode("")
        // Selector 28 appends .html to the page base to form a page address.
        24 -> StringDecoder.decode("")
        25 -> StringDecoder.decode("")
        26 -> StringDecoder.decode("")
        27 -> StringDecoder.decode("")
        28 -> AppSettings.pageBaseUrl.value + ".html"
        else -> AppSettings.pageBaseUrl.value + ""
    }

}
