package app.download

import app.download.ApiUrls.Setting
import com.at.components.options.Options
import java.util.Locale

/**
 * Server addresses of feeds, charts and hosts, all on the one base address of [ApiUrls], and the
 * tokens the requests carry (settings, empty until set).
 */
object AppSettings {
    fun serverUrl() = ApiUrls.baseUrl()
    fun contentServerUrl() = "${serverUrl()}/content"
    val apiHost = Setting { ApiUrls.imageHost() }
    val assetBaseUrl = Setting { "${serverUrl()}/assets" }
    val catalogBaseUrl = Setting { "${serverUrl()}/catalog" }
    val linkBaseUrl = Setting { "${serverUrl()}/links/" }
    val pageBaseUrl = Setting { "${serverUrl()}/pages/" }
    val serviceBaseUrl = Setting { "${serverUrl()}/service" }
    fun resolveValue(path: String) = ApiUrls.resolveUrl(path)

    val authToken = Setting { ApiUrls.setting("auth_token") }
    val authHeaderValue = Setting { ApiUrls.setting("auth_header") }
    val dropboxToken = Setting { ApiUrls.setting("dropbox_token") }
    val primaryDescriptorKey = Setting { ApiUrls.setting("primary_descriptor_key") }
    val secondaryDescriptorKey = Setting { ApiUrls.setting("secondary_descriptor_key") }
    fun primaryPrefix() = ApiUrls.setting("primary_prefix")
    val secondaryPrefix = Setting { ApiUrls.setting("secondary_prefix") }
    val commonSuffix = Setting { ApiUrls.setting("common_suffix") }

    /** Hosts that get a client of their own (MediaFetcher.selectClient). */
    val primaryHostUrl = Setting { "${serverUrl()}/hosts/primary/" }
    val primaryHostAltUrl = Setting { "${serverUrl()}/hosts/primary-alt/" }
    val secondHostUrl = Setting { "${serverUrl()}/hosts/second/" }
    val thirdHostUrl get() = "${serverUrl()}/hosts/third/"
    val fourthHostUrl = Setting { "${serverUrl()}/hosts/fourth/" }
    val fifthHostUrl = Setting { "${serverUrl()}/hosts/fifth/" }
    val sixthHostUrl = Setting { "${serverUrl()}/hosts/sixth/" }

    fun feedUrl(code: String) = "${serverUrl()}/feeds/$code"
    fun feedDetailUrl(code: String) = "${feedUrl(code)}/detail"
    fun countryTopUrl() = "${serverUrl()}/charts/top"
    fun countryTrendingUrl() = "${serverUrl()}/charts/trending"

    /** [url] for the country chosen in Options, else the device's. */
    fun localize(url: String) = "$url/" + Options.countryCode.ifBlank { Locale.getDefault().country }.lowercase(Locale.US)

    // Genre tiles of the home screen: the feed ("...Title") and the cover ("...Url") of each.
    val reggaetonTitle get() = feedUrl("rg")
    val hipHopTitle get() = feedUrl("hh")
    val kpopTitle get() = feedUrl("kp")
    val halloweenTitle get() = feedUrl("hl")
    val christmasTitleA get() = feedUrl("xm")
    val christmasTitleB get() = feedDetailUrl("xm")
    val valentineTitle get() = feedUrl("va")
    val houseTitle get() = feedUrl("hs")
    val houseUrl get() = ApiUrls.imageFor("hs")
    val ambientTitle get() = feedUrl("am")
    val ambientUrl get() = ApiUrls.imageFor("am")
    val electronicTitle get() = feedUrl("el")
    val electronicUrl get() = ApiUrls.imageFor("el")
    val danceTitle get() = feedUrl("dn")
    val danceUrl get() = ApiUrls.imageFor("dn")
    fun decadeTitle(code: String) = feedUrl(code)
    fun decadeUrl(code: String) = ApiUrls.imageFor(code)
}
