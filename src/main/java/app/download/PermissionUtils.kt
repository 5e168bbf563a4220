package app.download

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ui.listeners.ToastUtils
import com.at.components.options.Options

/**
 * Runtime permissions: checks and requests. The answer comes to MainActivity.onRequestPermissionsResult,
 * which runs [onGranted], or records the denial and shows the [rationales] entry of the request.
 */
object PermissionUtils {
    /** Why the app asks: the message shown when the system no longer shows its dialog. */
    class Rationale(val messageRes: Int)

    private const val STORAGE_REQUEST = 25102
    private const val NOTIFICATIONS_REQUEST = 25103

    var onGranted: () -> Unit = { Log.w("PermissionUtils", "granted with no request pending") }
    var onDenied: () -> Unit = { Log.w("PermissionUtils", "denied with no request pending") }
    val deniedRequestCodes = HashSet<Int>()
    val rationales = lazy { HashMap<Int, Rationale>() }

    /** When the last request went out, -1 before any. */
    var lastRequestTime = -1L

    /** Reading the user's music and videos: media access from Android 13, storage before. */
    private val storagePermissions
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    fun canDrawOverlays(context: Context?) = context != null && Settings.canDrawOverlays(context)

    fun hasPermissions(context: Context, permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun hasPermissions(context: Context, permission: String) = hasPermissions(context, arrayOf(permission))

    /**
     * Asks for [permissions] under [requestCode]. [onGranted] runs when they are all given and
     * [onDenied] when refused. A repeated request ([asked]) goes to the system only while it would
     * still show its dialog; [openSettings] sends the user to the app's settings page instead.
     */
    fun requestPermissions(
        activity: Activity, permissions: Array<String>, asked: Boolean, requestCode: Int,
        onDenied: () -> Unit, onGranted: () -> Unit, openSettings: Boolean,
    ) {
        this.onDenied = onDenied
        this.onGranted = onGranted
        when {
            hasPermissions(activity, permissions) -> onGranted()
            openSettings -> activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
            asked && permissions.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> onDenied()
            else -> {
                lastRequestTime = System.currentTimeMillis()
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            }
        }
    }

    /** As above, with [rationale] kept for the request and shown when it is refused. */
    fun requestPermissions(
        activity: Activity, permissions: Array<String>, asked: Boolean, requestCode: Int,
        rationale: Rationale, onGranted: () -> Unit,
    ) {
        rationales.value[requestCode] = rationale
        requestPermissions(activity, permissions, asked, requestCode, { ToastUtils.show(activity, rationale.messageRes) }, onGranted, false)
    }

    /** Asks for notification [permissions], counting each prompt until they are given. */
    fun requestPermissions(activity: Activity, permissions: Array<String>) {
        Options.notificationsDeniedTimes++
        Options.notificationsLastTimeAsked = System.currentTimeMillis()
        requestPermissions(activity, permissions, false, NOTIFICATIONS_REQUEST, onDenied, {
            Options.notificationsDeniedTimes = 0
        }, false)
    }

    /**
     * Runs [callback] once the user's music and videos may be read, asking first when needed.
     * [mask] is that of the left-out arguments: the permissions are always the storage ones.
     */
    fun requestPermission(activity: Activity, callback: () -> Unit, mask: Int) =
        requestPermissions(activity, storagePermissions, false, STORAGE_REQUEST, onDenied, callback, false)

    /** Whether storage may be read now; when not, asks for it and runs [callback] once allowed. */
    fun ensurePermission(activity: Activity, callback: () -> Unit, mask: Int): Boolean {
        if (hasPermissions(activity, storagePermissions)) return true
        requestPermission(activity, callback, mask)
        return false
    }

    /**
     * Runs [callback] once a music alarm may be made: the clock app sets it (SET_ALARM, given at
     * install) with a song of the user's music, which is what is asked for here.
     */
    fun requestAlarmPermission(activity: Activity, callback: () -> Unit, mask: Int) = requestPermission(activity, callback, mask)
}
