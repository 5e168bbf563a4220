package com.at.components.options

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The user's stored settings and counters, each kept in SharedPreferences under its own name. */
object Options {
    lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("options", Context.MODE_PRIVATE)
    }

    /** A property stored under its name, read back with [default] while it was never written. */
    private class Pref<T>(private val default: T) : ReadWriteProperty<Options, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Options, property: KProperty<*>): T = prefs.run {
            val key = property.name
            when (default) {
                is Boolean -> getBoolean(key, default)
                is Int -> getInt(key, default)
                is Long -> getLong(key, default)
                is Set<*> -> getStringSet(key, default as Set<String>)
                else -> getString(key, default as String)
            } as T
        }

        @Suppress("UNCHECKED_CAST")
        override fun setValue(thisRef: Options, property: KProperty<*>, value: T) {
            val key = property.name
            prefs.edit().apply {
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Set<*> -> putStringSet(key, value as Set<String>)
                    else -> putString(key, value as String)
                }
            }.apply()
        }
    }

    // Player and queue
    var pip by Pref(false)
    var queue by Pref(false)
    var lyrics by Pref(false)
    var repeat by Pref(0)
    var shuffle by Pref(false)
    var playlistPosition by Pref(-1)
    var positionMs by Pref(0L)
    var playlistId by Pref(-1L)
    var lastModifiedPlaylistId by Pref(-1L)
    var lastModifiedPlaylistName by Pref("")
    var shuffleFavoritesInterval by Pref(0)
    var addToTop by Pref(false)
    var wifiOnly by Pref(false)
    var scrobbling by Pref(false)
    var pocketScreen by Pref(false)
    var size by Pref(0)
    var tts by Pref(false)

    /** The tracks the user liked, by the track table's key (Track.fileName). */
    var likes by Pref(emptySet<String>())

    // Look and language
    var theme by Pref(0)
    var light by Pref(false)
    var customTheme by Pref("")
    var customThemeTransparency by Pref(19)
    var customThemeBlur by Pref(0)
    var locale by Pref("")
    var countryCode by Pref("")
    var genres by Pref("")

    // Library and accounts
    var localPageIndex by Pref(0)
    var localTracksOrder by Pref(0)

    /** The files and folders the user ignored in the folders page: the library leaves them out. */
    var ignoredPaths by Pref(emptySet<String>())

    var dropbox by Pref("")
    var playlistRadarOpened by Pref(false)
    var youTubeImportConsentPresented by Pref(false)

    // Usage counters and prompts
    var executionCount by Pref(0)
    var executionCountFactor by Pref(1)
    var lastUsing by Pref(0L)
    var noRatePrompt by Pref(false)
    var backgroundPromptFirst by Pref(true)
    var backgroundPromptSecond by Pref(true)
    var recordAudioRationaleAsked by Pref(false)
    var notificationsRationaleAsked by Pref(false)
    var notificationsDeniedTimes by Pref(0)
    var notificationsLastTimeAsked by Pref(0L)
    var availableChat by Pref(0L)
    var lastChatAttemptTime by Pref(0L)

    /** When the app was first used: stamped on the first read. */
    val startUsing: Long
        get() = prefs.getLong("startUsing", 0L).takeIf { it != 0L }
            ?: System.currentTimeMillis().also { prefs.edit().putLong("startUsing", it).apply() }
}
