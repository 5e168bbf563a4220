package app.download

import java.util.Locale

/**
 * Addresses of the app's API, on the base address of [ApiUrls] unless their settings say
 * otherwise, and the countries it serves charts for.
 */
object AppConfig {
    val primaryBaseUrl get() = ApiUrls.baseUrl()
    val apiBaseUrl get() = ApiUrls.apiUrl()
    val secondaryBaseUrl get() = ApiUrls.setting("secondary_base_url", primaryBaseUrl)
    val tertiaryBaseUrl get() = ApiUrls.setting("tertiary_base_url", primaryBaseUrl)
    fun hostUrl() = ApiUrls.setting("host_url", primaryBaseUrl)

    /** Two-letter country codes in lower case: every country the device knows. */
    val supportedCountries by lazy { Locale.getISOCountries().mapTo(HashSet()) { it.lowercase(Locale.US) } }
}
