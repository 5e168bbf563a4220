/*
 * Sends the main activity's incoming intent to the screen or action it asks for. route picks a
 * handler from the intent's data URI, its shared text or its shared stream, trying them in a fixed
 * order. handlePlayUrl and normalizeUrl check shared text against the lazy patterns below, and
 * handleIncomingFile picks a path by file extension. Work that opens a screen is launched through
 * Analytics.launch on the activity's lifecycle scope, not run inline.
 */
package app.share

import android.content.Intent
import android.net.Uri
import android.os.Process
import atradio.app.R
import app.coroutines.CoroutineDispatchers
import app.database.DatabaseFiles
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import app.download.ArtistInfo
import app.download.FileUtils
import app.download.PermissionUtils
import app.playback.tasks.ErrorReporter
import app.ui.listeners.ToastUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.regex.Pattern
import kotlin.system.exitProcess
import analytics.Analytics
import parser.VideoLinkParser
import app.media.PlaylistFiles
import app.feed.MessageHelper
import app.feed.OpenSearchAction
import app.actions.OpenWebPageAction
import app.permissions.PermissionCallback

/** Hands shared links, texts and files to the screens that open them. */
object IntentRouter {
var pendingUri: Uri = Uri.EMPTY
/**
 * Each pattern string comes from its SharePatterns initializer on first use of value and is then
 * kept, but each caller compiles it again, case-insensitively, on every call.
 */
val videoUrlPattern: Lazy<String> = lazy(SharePatterns.videoUrl)
val playlistUrlPattern: Lazy<String> = lazy(SharePatterns.playlistUrl)
val channelUrlPattern: Lazy<String> = lazy(SharePatterns.channelUrl)
val handleTextPattern: Lazy<String> = lazy(SharePatterns.handleText)

fun handlePlayUrl(mainActivity: MainActivity, url: String): Boolean {
    var isPlayUrl = false
    // Group 1 of the video pattern is the video id, and a match must cover the whole URL.
    val m = Pattern.compile(videoUrlPattern.value, Pattern.CASE_INSENSITIVE).matcher(url)
    var videoId = if (m.matches()) m.group(1) ?: "" else ""
    // Links of the form .../play/yt/<id>
    if (videoId.isEmpty() && url.contains("/play/yt")) {
        videoId = url.substring(minOf(url.indexOf("/play/yt") + 9, url.length), url.length)
    }
    if (videoId.isNotEmpty()) {
        isPlayUrl = true
        // Without overlay permission and with the pip option off, the user is asked instead of
        // playing; either one is enough to play.
        if (!PermissionUtils.canDrawOverlays(mainActivity) && !Options.pip) {
            mainActivity.showConfirmDialog(mainActivity, R.string.draw_overlay_prompt, null)
        } else if (videoId.isNotEmpty()) {
            Analytics.launch(Analytics.lifecycleScopeOf(mainActivity), CoroutineDispatchers.main, 0, { ShareLinkHandler(mainActivity, videoId, url).run() }, 2)
        }
    }
    // True whenever an id was found, even if only the prompt was shown, so callers stop trying
    // other handlers.
    return isPlayUrl
}

/**
 * Returns the playlist pattern's group 1 on a match. Otherwise it returns the URL unchanged when
 * playlistOnly is set, or only if VideoLinkParser supports it. An empty result means nothing to
 * open.
 */
fun normalizeUrl(url: String, playlistOnly: Boolean): String {
    val m = Pattern.compile(playlistUrlPattern.value, Pattern.CASE_INSENSITIVE).matcher(url)
    return if (m.matches()) {
        m.group(1) ?: ""
    } else if (playlistOnly) {
        url
    } else {
        if (VideoLinkParser.isSupported(url)) {
            url
        } else {
            ""
        }
    }
}

fun route(mainActivity: MainActivity) {
    val data = mainActivity.intent.data ?: Uri.EMPTY
    val intent = mainActivity.intent
    val url = data.toString()
    // Links to the app's own site, then shared files and shared text
    if (url.contains("app.example")) {
        val path = data.toString()
        if (path.contains("/contact")) {
            val mainContext = BaseApplication.mainActivity
            // The contact and download branches use the application's current main activity, not
            // the parameter, and do nothing if it is gone or closing.
            if (mainContext != null && !mainContext.isDestroyed && !mainContext.isFinishing) {
                try {
                    val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/contact.html")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mainContext.startActivity(intent2)
                } catch (e: Exception) {
                    // If no app can open the page, the link is shown in a toast so the user can
                    // open it by hand.
                    ToastUtils.show(mainContext, String.format(mainContext.getString(R.string.open_link_in_browser), "https://www.vendor.example/contact.html"))
                    ErrorReporter.reportError(e, false)
                }
            }
        } else if (path.contains("app.example/dl")) {
            BaseApplication.mainActivity?.let {
                if (!it.isDestroyed && !it.isFinishing) {
                    it.showHowToDownload()
                }
            }
        } else {
            handlePlayUrl(mainActivity, path)
        }
    } else if (data != Uri.EMPTY) {
        handleIncomingFile(mainActivity, data, intent)
    } else {
        // Senders may put EXTRA_TEXT in as a String or a CharSequence, so both are read.
        var sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
            ?: intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
            ?: ""
        if (sharedText.isNotEmpty()) {
            var urlText = if (intent.data != null) {
                intent.data.toString()
            } else {
                intent.getStringExtra(Intent.EXTRA_TEXT)
                    ?: intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
                    ?: ""
            }
            // Order matters: play links, then playlist or supported links, then channel URLs, then
            // handle text, then a trailing web URL, then plain text. Each is tried only when the
            // earlier ones found nothing.
            if (!handlePlayUrl(mainActivity, urlText)) {
                val playlistUrl = normalizeUrl(urlText, false)
                if (playlistUrl.isNotEmpty()) {
                    MessageHelper.openLink(playlistUrl, false, null, 0, false, false, 126)
                    Analytics.logEvent("share_from_youtube_playlists")
                } else {
                    var handleFromUrl = ""
                    val channelMatcher = Pattern.compile(channelUrlPattern.value, Pattern.CASE_INSENSITIVE).matcher(urlText)
                    handleFromUrl = if (channelMatcher.matches()) channelMatcher.group(1) ?: "" else ""
                    if (handleFromUrl.isEmpty()) {
                        val handleMatcher = Pattern.compile(handleTextPattern.value, Pattern.CASE_INSENSITIVE).matcher(urlText)
                        handleFromUrl = if (handleMatcher.matches()) handleMatcher.group(1) ?: "" else ""
                        if (handleFromUrl.isNotEmpty()) {
                            // Handle text is searched with an "@" prefix, while a channel URL's
                            // group is searched as captured.
                            handleFromUrl = "@$handleFromUrl"
                        }
                    }
                    if (handleFromUrl.isNotEmpty()) {
                        val mainContext = BaseApplication.mainActivity

                        if (mainContext!= null && !mainContext.isDestroyed && !mainContext.isFinishing) {
                            Analytics.launch(Analytics.lifecycleScopeOf(mainContext), CoroutineDispatchers.main, 0, { OpenSearchAction(mainContext, handleFromUrl, "").run() }, 2)
                        }
                        Analytics.logEvent("share_from_youtube_channels")
                    } else {
                        val sharePattern = ".*(https?://[^\\s]*)"
                        val shareMatcher = Pattern.compile(sharePattern, Pattern.CASE_INSENSITIVE or Pattern.DOTALL).matcher(urlText)
                        val webUrl = if (shareMatcher.matches()) shareMatcher.group(1) ?: "" else ""
                        if (webUrl.isNotEmpty()) {
                            val mainContext = BaseApplication.mainActivity
                            if (mainContext != null) {
                                Analytics.launch(Analytics.lifecycleScopeOf(mainContext), null, 0, OpenWebPageAction(webUrl), 3)
                            }
                            Analytics.logEvent("share_web_page")
                        } else if (urlText.isNotEmpty()) {
                            MessageHelper.openText(urlText)
                            Analytics.logEvent("share_text")
                        }
                    }
                }
            }
        } else {
            // With no shared text, a shared stream that is a Uri is handled as a file; other extra
            // types are ignored.
            val streamUri = intent.extras?.get(Intent.EXTRA_STREAM)
            if (streamUri is Uri) {
                handleIncomingFile(mainActivity, streamUri, intent)
            }
        }
    }
}

fun handleIncomingFile(mainActivity: MainActivity, uri: Uri, intent: Intent) {
    val filePath = FileUtils.getFileName(mainActivity, uri)
    // A blank file name means the URI could not be named, and nothing is done.
    if (!filePath.isBlank()) {
        when (ArtistInfo.getExtension(filePath)) {
            ".atlt" -> {
                // The two playlist extensions differ only in the flag passed to
                // PlaylistFiles.read, and both return before the permission step.
                val playlists = PlaylistFiles.read(mainActivity, uri, false)
                mainActivity.refreshPlaylists(playlists)
                return
            }
            ".atl" -> {
                val playlists = PlaylistFiles.read(mainActivity, uri, true)
                mainActivity.refreshPlaylists(playlists)
                Analytics.logEvent("received_atl_playlist")
                return
            }
            ".atp" -> {
                // Restore a backup over the database, then restart the process
                Analytics.logEvent("received_backup")
                try {
                    // A null stream ends handling without a restore or a restart.
                    val inputStream = mainActivity.contentResolver.openInputStream(uri) ?: return
                    val tempFilePath = mainActivity.cacheDir.path + "/temp.myfile"
                    val outputStream = FileOutputStream(tempFilePath)
                    val buffer = ByteArray(1024)
                    var count = inputStream.read(buffer)
                    // The stream is copied in 1024-byte chunks into a cache file. read returns -1
                    // at the end, and that stops the loop.
                    while (count > 0) {
                        outputStream.write(buffer, 0, count)
                        count = inputStream.read(buffer)
                    }
                    outputStream.close()
                    inputStream.close()
                    val databaseFile = File(DatabaseFiles.getDatabasePath(mainActivity))
                    // The cached copy then overwrites the database file.
                    FileUtils.copy(FileInputStream(File(tempFilePath)), FileOutputStream(databaseFile))
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, false)
                    return
                }
                // The process is killed only after a successful copy, so the restored database is
                // opened fresh on the next start. Any failure is reported and the app keeps
                // running on its current database.
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
        }
        val action = intent.action
        // Other or unknown extensions are passed on through a permission request only for VIEW or
        // SEND intents.
        if (action == Intent.ACTION_VIEW || action == Intent.ACTION_SEND) {
            PermissionUtils.requestPermission(mainActivity, PermissionCallback(20, uri, mainActivity), 2)
        }
    }
}

fun routeIntent() {
    val mainContext = BaseApplication.mainActivity

    if (mainContext!= null && !mainContext.isDestroyed && !mainContext.isFinishing) {
        // Importing shared media is started on the main dispatcher, and only while the main
        // activity is still alive.
        Analytics.launch(Analytics.lifecycleScopeOf(mainContext), CoroutineDispatchers.main, 0, { ImportSharedMedia(mainContext).run() }, 2)
    }
}
}
