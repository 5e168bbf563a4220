package com.at

import analytics.Analytics
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.artist.Track
import com.at.components.options.Options
import com.google.firebase.FirebaseApp

/**
 * The application. It opens the stored options and holds the state that the whole app shares:
 * the main activity, the main-thread handler, lifecycle flags and a cache of loaded lists.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Firebase (messaging, Crashlytics) starts with the app; its own start-up provider is left out, as Robolectric runs none.
        FirebaseApp.initializeApp(this)
        appContext = this
        Options.init(this)
        registerActivityLifecycleCallbacks(lifecycleObserver)
    }

    /** Counts started and resumed activities, so the app knows whether it is started or visible. */
    class LifecycleObserver : ActivityLifecycleCallbacks {
        var started = 0
        var resumed = 0

        /** Hands a deferred resume to the main activity once the app is ready and visible. */
        fun refresh() {
            val activity = mainActivity ?: return
            if (isReady && resumePending && isVisible) {
                resumePending = false
                activity.appInForeground = true
            }
        }

        override fun onActivityStarted(activity: Activity) { started++ }
        override fun onActivityStopped(activity: Activity) { started-- }
        override fun onActivityResumed(activity: Activity) { resumed++; refresh() }
        override fun onActivityPaused(activity: Activity) { resumed-- }

        // A main activity torn down for a configuration change comes back as a recreation; one
        // created without saved state is a fresh start.
        override fun onActivityDestroyed(activity: Activity) {
            if (activity is MainActivity && activity.isChangingConfigurations) isRecreating = true
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is MainActivity && savedInstanceState == null) isRecreating = false
        }

        // The saved state carries nothing of the app's own.
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    }

    companion object {
        @JvmField var mainActivity: MainActivity? = null
        val currentActivity get() = mainActivity
        val activity get() = mainActivity
        val instance get() = mainActivity
        val fragmentHost get() = mainActivity

        var appContext: BaseApplication? = null
        val context get() = appContext
        val settings get() = Options.prefs

        @JvmField val mainHandler = Handler(Looper.getMainLooper())
        val handler get() = mainHandler
        @JvmField val lifecycleObserver = LifecycleObserver()
        val isStarted get() = lifecycleObserver.started > 0
        val isVisible get() = lifecycleObserver.resumed > 0

        @JvmField var isRecreating = false
        @JvmField var resumePending = false
        @JvmField var isReady = false
        @JvmField var pendingReset = false
        @JvmField var isLoggedIn = false
        @JvmField var isInitialized = false
        @JvmField var isNotificationsOn = false
        @JvmField var isAutoPlay = false
        @JvmField var isFirstLaunch = false
        @JvmField var radioStarted = false
        @JvmField var radioQuery = ""
        @JvmField var searchUrl = ""

        /** Lists loaded during this run, by key; dropped whole when playlists change. */
        @JvmField var propertyCache = HashMap<String?, Any?>()

        /** Appends [track] to the cached list under [key]. */
        @Suppress("UNCHECKED_CAST")
        fun addTrackToList(track: Track, key: String) {
            (propertyCache.getOrPut(key) { ArrayList<Track>() } as MutableList<Track>).add(track)
        }

        fun logEvent(track: Track, event: String) =
            Analytics.logEvent(event, arrayOf("artist", track.artist), arrayOf("title", track.title))
    }
}
