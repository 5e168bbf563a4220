package app.download

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.artist.Track
import app.fetch.PlaylistUtils
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Network state, track files (download, share, delete, alarm sound) and live-screen checks. */
object AppUtils {
    /** The alarm time picked while no track was chosen yet, -1 when none. */
    var pendingHour = -1
    var pendingMinute = -1

    fun decode(text: String) = StringCodec.decode(text)
    fun resolve(text: String) = StringCodec.decode(text)

    /** A response text without the byte-order mark some servers put first. */
    fun readString(text: String) = text.removePrefix("\uFEFF")

    fun isActivityActive(activity: Activity) = !activity.isFinishing && !activity.isDestroyed
    fun isFragmentActive(fragment: Fragment) = fragment.isAdded && fragment.activity?.let { isActivityActive(it) } == true
    fun isFragmentAlive(fragment: Fragment) = isFragmentActive(fragment)
    fun isValid(fragment: Fragment) = isFragmentActive(fragment)

    /** Whether a network reaches the internet; with [wifiOnly] it must be Wi-Fi. */
    fun isNetworkAvailable(context: Context, wifiOnly: Boolean = false): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            (!wifiOnly || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
    }

    fun hasConnection(context: Context, wifiOnly: Boolean) = isNetworkAvailable(context, wifiOnly)
    fun isOnline() = BaseApplication.appContext?.let { isNetworkAvailable(it) } == true

    /** Tells the user that the network failed, offering the network settings; from any thread. */
    fun showNetworkWarning(context: Context) {
        val activity = context as? Activity ?: return
        Handler(Looper.getMainLooper()).post {
            if (isActivityActive(activity)) {
                ToastUtils.showDialog(activity, activity.getString(R.string.no_internet_connection_try_again)) { _, _ ->
                    activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
            }
        }
    }

    fun showOfflineDialog(context: Context) = showNetworkWarning(context)

    /** SHA-1 of the app's signing certificate in hex, as Google APIs expect it. */
    @Suppress("DEPRECATION")
    fun certificateHash(context: Context): String {
        val signature = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures?.firstOrNull() ?: return ""
        return MessageDigest.getInstance("SHA-1").digest(signature.toByteArray()).joinToString("") { "%02X".format(it) }
    }

    /** A failed download: the user is told and [onComplete] runs. */
    fun reportError(track: Track, onComplete: (() -> Unit)?) {
        val context = BaseApplication.appContext
        ToastUtils.show(context, ArtistInfo.formatTitle(context?.getString(R.string.error), track.title))
        onComplete?.invoke()
    }

    /** Downloads [track], showing [progressView] instead of [statusView] meanwhile; [onComplete] runs at the end. */
    fun downloadTrack(activity: Activity?, track: Track, progressView: View?, statusView: View?, onComplete: (() -> Unit)?) {
        val scope = (activity as? LifecycleOwner)?.lifecycleScope ?: return
        progressView?.visibility = View.VISIBLE
        statusView?.visibility = View.GONE
        scope.launch(Dispatchers.IO) {
            DownloadCoroutine(track, activity) {
                progressView?.post {
                    progressView.visibility = View.GONE
                    statusView?.visibility = View.VISIBLE
                }
                Handler(Looper.getMainLooper()).post { onComplete?.invoke() }
            }.run()
        }
    }

    /** The file of [track] and its media-store entry (Uri.EMPTY when the store has none), e.g. to set it as a system sound of [soundType]. */
    fun trackFileAndUri(context: Context, track: Track, @Suppress("UNUSED_PARAMETER") soundType: Int): Pair<File, Uri> {
        val store = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val uri = context.contentResolver.query(store, arrayOf(MediaStore.Audio.Media._ID), "${MediaStore.Audio.Media.DATA} = ?", arrayOf(track.path), null)
            ?.use { if (it.moveToFirst()) ContentUris.withAppendedId(store, it.getLong(0)) else null }
        return File(track.path) to (uri ?: Uri.EMPTY)
    }

    /** Whether system sounds may be set; when not, opens the screen that allows it. */
    fun canSave(activity: Activity): Boolean {
        if (Settings.System.canWrite(activity)) return true
        activity.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName)))
        return false
    }

    /** Sets an alarm at [hour]:[minute] in the clock app, ringing with [track] when it is a stored file. */
    fun applyTime(activity: Activity, hour: Int, minute: Int, track: Track) {
        val sound = trackFileAndUri(activity, track, RingtoneManager.TYPE_ALARM).second
        val intent = Intent(AlarmClock.ACTION_SET_ALARM)
            .putExtra(AlarmClock.EXTRA_HOUR, hour)
            .putExtra(AlarmClock.EXTRA_MINUTES, minute)
            .putExtra(AlarmClock.EXTRA_MESSAGE, track.title)
        if (sound != Uri.EMPTY) intent.putExtra(AlarmClock.EXTRA_RINGTONE, sound.toString())
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show(activity, R.string.not_found)
        }
    }

    /** Deletes the stored file of [track], through the media store when it knows the file. */
    fun deleteTrack(track: Track) {
        val activity = BaseApplication.mainActivity ?: return
        val uri = trackFileAndUri(activity, track, 0).second
        if (uri != Uri.EMPTY) MediaFileDeleter.deleteMedia(activity, uri) else File(track.path).delete()
    }

    /** Shares the saved playlist file [name] (the tablet or the phone format). */
    fun shareFile(context: Context, name: String, isTablet: Boolean) {
        // The file is private to the app: the receiver reads it through the app's file provider.
        val file = File(PlaylistUtils.getShareFilePath(context, name, isTablet))
        val intent = Intent(Intent.ACTION_SEND).setType("*/*")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".files", file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
