// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which
// sends its reports to Google's servers and needs an initialised FirebaseApp: ErrorReporter's
// keys and non-fatal exceptions are written to the log instead.
package app.playback.tasks

import android.util.Log

object FirebaseCrashlytics {
    private val keys = LinkedHashMap<String, String>()

    fun getInstance() = this

    @Synchronized
    fun setCustomKey(key: String, value: String) {
        keys[key] = value
    }

    /** Logs [throwable] with the keys set so far. */
    @Synchronized
    fun recordException(throwable: Throwable) {
        Log.e("Crashlytics", "non-fatal exception, keys: $keys", throwable)
    }
}
