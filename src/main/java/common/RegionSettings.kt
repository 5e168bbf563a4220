package common

import app.download.AppConfig
import app.download.LocaleHelper
import com.at.BaseApplication
import java.util.Locale

/** The regions the charts are offered for, and the one chosen. */
object RegionSettings {
    /** The region codes (ISO 3166, lower case). */
    val regionSet = lazy { HashSet(AppConfig.supportedCountries) }

    fun currentRegion() = LocaleHelper.supportedCountryCode

    /** The ISO form of the region [code]. */
    fun nameFor(code: String) = code.uppercase(Locale.US)

    /** The region [name] in the app's language. */
    fun displayNameFor(name: String): String =
        Locale("", name).getDisplayCountry(BaseApplication.appContext?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault())
}
