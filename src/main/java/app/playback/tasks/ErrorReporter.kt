/*
 * Records exceptions to Firebase Crashlytics and, when debug logging is on, shows the message and
 * stack trace on screen. buildErrorValues produces key/value pairs that reportError sets as custom
 * keys before recording. The SSL handler shows a network message and vibrates briefly, then makes
 * the same unforced report.
 */
package app.playback.tasks

import android.app.Activity
import android.os.VibrationEffect
import android.os.Vibrator
import app.download.AppUtils
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.BaseApplication.Companion.appContext
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.net.ssl.SSLHandshakeException

object ErrorReporter {
    /**
     * Holds the last text shown while debug logging is on, and stays empty otherwise.
     */
    var lastErrorMessage: String = ""

    /**
     * Each inner array is a key/value pair. With includeCauses, every cause in the chain adds
     * another "cause" pair, so an exception with two nested causes yields five pairs.
     */
    fun buildErrorValues(throwable: Exception, includeCauses: Boolean): Array<Array<String>> {
        val message = throwable.message
        var values: Array<Array<String>> = arrayOf(
            arrayOf("message", message ?: ""),
            arrayOf("stacktrace", throwable.stackTraceToString()),
            arrayOf("string", throwable.toString())
        )
        if (includeCauses) {
            var cause = throwable.cause
            while (cause != null) {
                values = values + arrayOf("cause", cause.stackTraceToString())
                cause = cause.cause
            }
        }
        return values
    }

    /**
     * Only force sends anything to Crashlytics. Custom keys are set before recordException so they
     * go with this report. Every pair must hold at least two entries, and an empty array or empty
     * first pair skips the keys.
     */
    @JvmOverloads
    fun reportError(throwable: Throwable, force: Boolean, values: Array<Array<String>> = arrayOf()) {
        if (force) {
            if (values.isNotEmpty() && values[0].isNotEmpty()) {
                for (index in values.indices) {
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        values[index][0],
                        values[index][1]
                    )
                }
            }
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
        // This check is independent of force, so quiet reports still appear on screen in debug
        // mode.
        if (PermissionFlags.debugLogging) {
            // Frames are joined by the two characters backslash and n, not a newline, with no
            // limit on count.
            val trace = throwable.stackTrace.joinTo(
                buffer = StringBuilder(),
                separator = "\\n",
                prefix = "",
                postfix = "",
                limit = -1,
                truncated = "..."
            )
                .toString()
            lastErrorMessage = "${throwable.message}: $trace"
            ToastUtils.showMessage(appContext, lastErrorMessage)
        }
    }

    fun reportErrorQuietly(throwable: Throwable) {
        reportError(throwable = throwable, force = false)
    }

    /**
     * Vibrates only if BaseApplication.activity exists and AppUtils reports it active, and the
     * report is never forced.
     */
    fun handleSslHandshakeError(throwable: SSLHandshakeException) {
        val context = appContext
        // With no app context, an empty message is passed.
        ToastUtils.showMessage(context, context?.getString(R.string.network_error_check_date_time).orEmpty())
        BaseApplication.activity?.takeIf { it.isActivityActive() }?.activityVibrate()
        reportError(throwable = throwable, force = false)
    }
}

private fun Activity.isActivityActive() = AppUtils.isActivityActive(this)

/** A short buzz with the error shown. */
private fun Activity.activityVibrate() =
    getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
