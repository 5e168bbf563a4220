/*
 * Resolves the app's country, region and language from Options and the device configuration, and
 * formats counts and ages for display. A country code comes from countryCode, which reads the
 * option first and the device locale second. decodeWithTable turns it into a region code, which is
 * checked against countryCodeSet, with globalRegion as the fallback; countryName maps the other
 * way through the alternative table. Options.locale is read in the "lang-rREGION" form by
 * localeFromOptions and applyLocaleOption. The lookup tables are built lazily on first use, and
 * globalCountryCode, the Chinese names and englishResources are cached in mutable fields once
 * filled.
 */
package app.download

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.format.DateUtils
import com.at.components.options.Options
import java.lang.reflect.Modifier
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow
import app.playback.tasks.ErrorReporter
import atradio.app.R
import androidx.core.os.LocaleListCompat

object LocaleHelper {
    var cachedList: ArrayList<Any?> = ArrayList()
    /**
     * Each table is built by its LocaleTables factory only on first access, so the first call to a
     * method that reads one pays that cost.
     */
    private val extraTable by lazy(LocaleTables.extraTableFactory)
    private val alphabetTable by lazy(LocaleTables.alphabetFactory)
    private val alphabetTableAlt by lazy(LocaleTables.altAlphabetFactory)
    private val spareTable by lazy(LocaleTables.spareTableFactory)
    private val countryCodeSet by lazy(LocaleTables.regionCodesFactory)
    private val numberFormat by lazy(LocaleTables.numberFormatFactory)

    /**
     * Empty until globalRegion first fills it; it then holds the encoded "global" for the rest of
     * the process.
     */
    var globalCountryCode: String = ""

    /**
     * Both names are filled together by the first getLanguageName call with a hyphenated code, in
     * the default locale current at that moment.
     */
    var simplifiedChineseName: String = ""
    var traditionalChineseName: String = ""

    /**
     * Cached by getEnglishResources and never rebuilt.
     */
    var englishResources: Resources? = null

    /**
     * Maps every character from 'A' upwards through the alternative lookup table.
     */
    fun decodeWithAltTable(s: String): String {
        return buildString {
            for (element in s) {
                // Characters below 'A' give a negative index and are dropped; for example 'a' (97)
                // reads entry 32.
                val index = element.code - 65
                if (index >= 0) {
                    append(alphabetTableAlt[index].toInt().toChar())
                }
            }
        }
    }

    val countryCode: String
        @Suppress("DEPRECATION")
        get() {
            // A non-blank option wins; otherwise the device locale's country is used, lowercased,
            // and the result is "" when the app context, configuration or locale is missing.
            var code = if (!Options.countryCode.isBlank()) {
                Options.countryCode
            } else {
                ""
            }
            if (code.isEmpty()) {
                code = com.at.BaseApplication.appContext?.resources?.configuration?.locale?.country
                    ?.lowercase(Locale.getDefault()) ?: ""
            }
            return code
        }

    val supportedCountryCode: String
        get() {
            var countryCode = countryCode
            // A blank code is returned unchanged, and only a non-blank code outside
            // AppConfig.supportedCountries is replaced by "us".
            if (!countryCode.isBlank() && !AppConfig.supportedCountries.contains(countryCode)) {
                countryCode = "us"
            }
            return countryCode
        }

    /** [code] as the content addresses write a country. */
    fun normalize(code: String) = decodeWithTable(code.lowercase(Locale.US))
    fun currentCountry() = preferredRegion
    fun languageName() = languageDisplayName
    val supportedCodes get() = countryCodeSet
    fun defaultCountry() = regionOrDefault

    /** The country of the device's own settings, whatever language the app is shown in. */
    @Suppress("DEPRECATION")
    fun systemCountry(): String = Resources.getSystem().configuration.locale.country.lowercase(Locale.US)

    fun getCountryDisplayName(code: String): String {
        return Locale("", code).displayName
    }

    /**
     * The default language named in English, then lowercased in the default locale, so "English"
     * becomes "english".
     */
    val languageDisplayName: String
        get() = Locale.getDefault().getDisplayLanguage(Locale.US).lowercase(Locale.getDefault())

    val localeFromOptions: Locale?
        get() {
            var localeLanguage: Locale? = null
            if (!Options.locale.isBlank()) {
                // For "pt-rBR", splitting on "-r" gives ["pt", "BR"] and Locale("pt", "BR"); a
                // hyphenated value without "-r", such as "zh-CN", splits into one part and yields
                // null.
                if (Options.locale.contains("-")) {
                    val splitted = Options.locale.split("-r").toTypedArray()
                    localeLanguage = if (splitted.size > 1) {
                        Locale(splitted[0], splitted[1])
                    } else {
                        return null
                    }
                } else {
                    localeLanguage = Locale(Options.locale)
                }
            }
            return localeLanguage
        }

    /**
     * Returns the display name of a language code, with separate names for
     * simplified and traditional Chinese when the code has a region part.
     */
    fun getLanguageName(locale: String): String {
        val language: String
        if (locale.contains("-")) {
            if (simplifiedChineseName.isNullOrEmpty()) {
                simplifiedChineseName = Locale.forLanguageTag("zh-Hans").displayName
                traditionalChineseName = Locale.forLanguageTag("zh-Hant").displayName
            }
            // The match is case-insensitive, so "zh-CN" and "zh-rCN" both get the simplified name,
            // and any other hyphenated code gets the traditional one.
            language = if (locale.lowercase(Locale.getDefault()).contains("cn")) {
                simplifiedChineseName
            } else {
                traditionalChineseName
            }
        } else {
            language = Locale(locale).displayLanguage
        }
        return TextFormat.capitalize(language)
    }

    val preferredRegion: String
        get() {
            var result = ""
            if (result.isEmpty()) {
                // The encoded country is kept only if it is non-blank and in countryCodeSet;
                // otherwise the encoded "global" is used.
                result = decodeWithTable(this.countryCode)
                if (result.isBlank() || !countryCodeSet.contains(result)) {
                    result = globalRegion
                }
            }
            return result
        }

    /**
     * Returns the encoded region for the current country code,
     * using "pc" as the fallback when it is blank.
     *
     * @return region code
     */
    val regionOrDefault: String
        get() {
            var region: String? = null
            // With no option set, region stays null and the second block does the same decoding,
            // so only that path can fall back to "pc" when the decoded code is blank.
            if (Options.countryCode.isNotEmpty()) {
                region = decodeWithTable(this.countryCode)
            }
            if (region == null) {
                region = decodeWithTable(this.countryCode)
                if (region.isBlank()) {
                    region = "pc"
                }
            }
            return region
        }

    val globalRegion: String
        get() {
            if (globalCountryCode.isNullOrEmpty()) {
                globalCountryCode = decodeWithTable("global")
            }
            return globalCountryCode
        }

    val countryName: String
        get() {
            var country: String? = null
            if (Options.countryCode.isBlank()) {
                val regionCode = preferredRegion
                // When the region fell back to global, the name shown is that of "us"; otherwise
                // the region is mapped back through the alternative table before Locale supplies
                // the display name.
                if (regionCode == globalRegion) {
                    country = "us"
                } else {
                    val decodedCode = decodeWithAltTable(regionCode)
                    country = decodedCode
                }
            } else {
                country = Options.countryCode
            }
            return getCountryDisplayName(country)
        }

    fun currentLocale() = currentLocale

    val currentLocale: Locale?
        get() {
            val locales: LocaleListCompat
            // On API 24 and up the platform locale list is used; below it, a one-entry list holds
            // Locale.getDefault(); an empty list gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val list: LocaleList = LocaleList.getDefault()
                locales = LocaleListCompat.wrap(list)
            } else {
                locales = LocaleListCompat.create(Locale.getDefault())
            }
            return if (locales.isEmpty) null else locales.get(0)
        }

    fun getLocaleLanguageName(displayName: Boolean): String {
        var result = Locale.getDefault().displayLanguage
        // A non-blank option replaces the device language, and getLanguageName already capitalizes
        // it, so displayName changes only the device-language result.
        if (!Options.locale.isBlank()) {
            result = getLanguageName(Options.locale)
        }
        if (displayName) {
            result = TextFormat.capitalize(result)
        }
        return result
    }

    fun formatCountAndAge(count: Long, age: Long): String {
        var countString = ""
        val sb = StringBuilder()
        if (count > 0) {
            if (count < 1000) {
                countString = "" + count
            } else {
                val value = count.toDouble()
                // exp is the power of 1000 below count; for 1500, ln 1500 / ln 1000 is about 1.06,
                // so exp is 1 and the text is numberFormat of 1.5 followed by 'K'.
                val exp = (ln(value) / ln(1000.0)).toInt()
                countString = numberFormat.format(value / 1000.0.pow(exp)) + "KMBTPE"[exp - 1]
            }
        }
        // An age equal to 100000000 gives no age text, so only the count is shown.
        val ageString: String = if (age == 100000000L) {
            ""
        } else {
            val now = System.currentTimeMillis()
            val elapsed = now - age
            // Each step picks the coarsest unit that fits the elapsed time; 2678400000 ms is 31
            // days and 31536000000 ms is 365 days, after which a numeric date is shown.
            val relative: CharSequence = if (elapsed < DateUtils.MINUTE_IN_MILLIS) {
                DateUtils.getRelativeTimeSpanString(age, now, DateUtils.SECOND_IN_MILLIS)
            } else if (elapsed < DateUtils.HOUR_IN_MILLIS) {
                DateUtils.getRelativeTimeSpanString(age, now, DateUtils.MINUTE_IN_MILLIS)
            } else if (elapsed < DateUtils.DAY_IN_MILLIS) {
                DateUtils.getRelativeTimeSpanString(age, now, DateUtils.HOUR_IN_MILLIS)
            } else if (elapsed < DateUtils.WEEK_IN_MILLIS) {
                DateUtils.getRelativeTimeSpanString(age, now, DateUtils.DAY_IN_MILLIS)
            } else if (elapsed < 2678400000L) {
                DateUtils.getRelativeTimeSpanString(age, now, DateUtils.WEEK_IN_MILLIS)
            } else if (elapsed < 31536000000L) {
                DateUtils.getRelativeTimeSpanString(age, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE)
            } else {
                // Older than a year: show only the year
                TimeUtils.calendar.time = Date(age)
                TimeUtils.calendar.get(Calendar.YEAR).toString()
            }
            relative.toString()
        }
        // The separator is added only when both the count and the age are non-empty.
        return sb.append(countString).append(if (countString.length > 0 && ageString.length > 0) " • " else "").append(ageString).toString()
    }

    /**
     * Maps every character from 'A' upwards through the lookup table.
     */
    fun decodeWithTable(s: String): String {
        return buildString {
            for (element in s) {
                val index = element.code - 65
                if (index >= 0) {
                    append(alphabetTable[index].toInt().toChar())
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    fun applyLocaleOption(context: Context?) {
        val actualContext = context ?: return

        // Nothing is done when no locale option is set, or when the context already uses that
        // language.
        if (Options.locale.isBlank() || actualContext.resources.configuration.locale.language == Options.locale) {
            return
        }

        try {
            val newLocale = run {
                val localeStr = Options.locale
                if (localeStr.contains("-")) {
                    val splitted = localeStr.split("-r").toTypedArray()
                    if (splitted.size > 1) {
                        Locale(splitted[0], splitted[1])
                    } else {
                        // Returns from applyLocaleOption itself, leaving the configuration
                        // untouched, when a hyphenated option has no "-r" part.
                        return
                    }
                } else {
                    Locale(localeStr)
                }
            }

            val resources = actualContext.resources
            val configuration = resources.configuration
            configuration.setLocale(newLocale)
            // Changes the configuration of the given context's Resources in place, so other users
            // of the same Resources also see the new locale.
            resources.updateConfiguration(configuration, resources.displayMetrics)
        } catch (e: Exception) {
            // Failures are passed to ErrorReporter instead of being thrown to the caller.
            ErrorReporter.reportError(e, false)
        }
    }

    @Suppress("DEPRECATION")
    fun wrapContextWithLocale(context: Context, locale: Locale?): Context {
        // Sets the process-wide default locale first, so Locale.getDefault() callers pick it up
        // whichever branch runs.
        Locale.setDefault(locale)
        var newContext = context
        // Only above API 24 is a new configuration context returned; on 24 and below the existing
        // resources are updated in place and the same context comes back.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            newContext = context.createConfigurationContext(config)
        } else {
            val resources = context.resources
            val configuration = resources.configuration
            configuration.locale = locale
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return newContext
    }

    @Synchronized
    fun getEnglishResources(context: Context): Resources? {
        // Built once from the configuration of the first context passed; later calls return the
        // same Resources whatever context they pass, and @Synchronized keeps concurrent first
        // calls from building it twice.
        if (englishResources == null) {
            val config = context.resources.configuration
            val englishConfig = Configuration(config)
            val locale = Locale("en", "US")
            englishConfig.setLocale(locale)
            englishResources = context.createConfigurationContext(englishConfig).resources
        }
        return englishResources
    }

    fun baseResources(context: Context) = getEnglishResources(context)

    /**
     * @param text string resource text in english
     * @return id of resource in application or -1 if no such resource exists
     */
    fun findStringResourceId(context: Context, text: String): Int {
        val localizedLowercase = text.lowercase(Locale.getDefault())
        // Reflects over every field of R.string and skips anything that is not a static,
        // non-private int, which leaves the resource id constants.
        for (f in R.string::class.java.declaredFields) {
            if (!Modifier.isStatic(f.modifiers) || Modifier.isPrivate(f.modifiers) || f.type != Int::class.javaPrimitiveType) {
                continue
            }
            try {
                val resourceId = f.getInt(null)
                if (resourceId > 0) {
                    // Each candidate is loaded as its en-US string and compared with the text,
                    // with both sides lowercased in the default locale, so the match ignores case.
                    var s = getEnglishResources(context)?.getString(resourceId)
                    if (s != null) {
                        s = s.lowercase(Locale.getDefault())
                    }
                    if (s == localizedLowercase) {
                        // The first matching field wins, and -1 is returned when none matches;
                        // each call loads every string resource until a match is found.
                        return resourceId
                    }
                }
            } catch (e: IllegalArgumentException) {
            } catch (e: IllegalAccessException) {
            }
        }
        return -1
    }

    fun findStringId(context: Context, text: String) = findStringResourceId(context, text)
}
