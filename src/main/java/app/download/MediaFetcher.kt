/*
 * Downloads over HTTP with OkHttp and writes the body to a file, a byte array, a MediaStore entry,
 * or a track file whose path is then stored on the track. request is the shared entry point: it
 * picks a per-host client through selectClient, can add an auth interceptor, and turns any failure
 * into null after reporting it. The suspend methods move the blocking call onto Dispatchers.IO. On
 * failure nothing is rethrown: errors are reported and callers get "", an empty array or nothing
 * written, and a TLS handshake failure also shows a toast and a network warning. The companion
 * holds a lazily created shared instance and turns a track into name/value parameter pairs.
 */
package app.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Environment
import app.artist.Track
import app.playback.tasks.ErrorReporter
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink

class MediaFetcher {

    /**
     * Base client; selectClient derives per-host clients from it with newBuilder, which in OkHttp
     * share this client's connection pool and dispatcher.
     */
    private val httpClient = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Blocking call, so it must run off the main thread; it uses the base client, not a
     * host-specific one from selectClient.
     */
    fun downloadToFile(url: String, outputPath: String) {
        if (url.isEmpty()) return
        var response: Response? = null
        try {
            val request = Request.Builder().url(url).build()
            response = httpClient.newCall(request).execute()
            // Only a 200 body is written; for any other final status the file is left alone and
            // the body is still closed in finally.
            if (response.code == 200) {
                val reader = response.body!!
                val file = File(outputPath)

                // An existing file is never overwritten or checked.
                if (!file.exists()) {
                    try {
                        file.parentFile?.mkdirs()
                        file.createNewFile()
                    } catch (ex: IOException) {
                        ErrorReporter.reportError(ex, false)
                    }
                    var sink: BufferedSink? = null
                    try {
                        // append = false, so the stream starts the file from empty.
                        sink = FileOutputStream(file, false).sink().buffer()
                        sink.writeAll(reader.source())
                    } catch (e: IOException) {
                        ErrorReporter.reportError(e, false)
                    } finally {
                        sink?.close()
                    }
                }
            }
        } catch (e: SSLHandshakeException) {
            // A failed handshake is often caused by a wrong device clock
            val appContext = BaseApplication.appContext
            ToastUtils.show(appContext, appContext?.getString(R.string.network_error_check_date_time) ?: "")
            val activity = BaseApplication.mainActivity
            if (activity != null && AppUtils.isActivityActive(activity)) {
                AppUtils.showNetworkWarning(activity)
            }
            ErrorReporter.reportError(e, false)
        } catch (e: IOException) {
            ErrorReporter.reportError(e, false)
        } finally {
            // Runs on every path, so the connection is released even when nothing was written.
            response?.let { IoUtils.closeQuietly(it.body) }
        }
    }

    suspend fun prepareTrack(
        context: Context?,
        trackUrl: String,
        track: Track,
        asDownload: Boolean
    ): String {
        // asDownload is passed in the addAuthHeader position, so true adds the auth interceptor.
        // A Dropbox link ("?dl=0") opens the file's page; "?dl=1" gives the file itself.
        val url = if (track.isDropbox) trackUrl.replace("dl=0", "dl=1") else trackUrl
        // The response from request is closed by use once saveTrack returns; a null response,
        // meaning request failed, yields "".
        return withContext(Dispatchers.IO) {
            this@MediaFetcher.request(context, url, asDownload, null)?.use { saveTrack(it, track, url) } ?: ""
        }
    }

    // Writes a 200 response to the track's file under Music/atplayer (a Dropbox file in its Dropbox
    // folder there) and points the track at it. Returns the file's path, "" when nothing was written.
    private fun saveTrack(response: Response, track: Track, url: String): String {
        if (response.code != 200) return ""
        // Dropbox path "/Songs/a.mp3" gives "Dropbox/Songs/a.mp3"; otherwise a display name "AC/DC
        // - X" becomes "AC_DC - X" plus the extension of the URL without its query, or ".mp3" when
        // that is empty.
        val name = if (track.isDropbox) "Dropbox/" + track.path.removePrefix("/")
        else track.buildDisplayName().replace('/', '_') + Paths.extension(url.substringBefore('?')).ifEmpty { ".mp3" }
        val file = File(Environment.getExternalStorageDirectory(), "Music/atplayer/$name")
        // As in downloadToFile, an existing file is kept.
        if (!file.exists()) {
            try {
                file.parentFile?.mkdirs()
                // use closes the sink even when writeAll throws, so the delete below works on a
                // closed file.
                file.sink().buffer().use { it.writeAll(response.body!!.source()) }
            } catch (e: IOException) {
                // Without this, a partly written file would count as existing and be kept by every
                // later call.
                file.delete()
                ErrorReporter.reportError(e, false)
                return ""
            }
        }
        // Also runs when the file already existed, so the track is repointed to a copy saved
        // earlier.
        track.updatePath(file.path)
        track.downloadStatus = 2
        return file.path
    }

    /**
     * Returns an empty array both on failure and for an empty body, so callers cannot tell the two
     * apart. Unlike downloadToFile, it goes through selectClient.
     */
    fun downloadBytes(url: String): ByteArray {
        val client = selectClient(url)
        var response: Response? = null
        var result = ByteArray(0)
        try {
            val request = Request.Builder().url(url).build()
            response = client.newCall(request).execute()
            if (response.code == 200) {
                val reader = response.body!!
                val outStream = ByteArrayOutputStream()
                var sink: BufferedSink? = null
                try {
                    sink = outStream.sink().buffer()
                    sink.writeAll(reader.source())
                    // The sink keeps what is short of a full segment until flushed.
                    sink.flush()
                    result = outStream.toByteArray()
                } catch (e: IOException) {
                    ErrorReporter.reportError(e, false)
                } finally {
                    // Closing the sink also closes the ByteArrayOutputStream, whose bytes were
                    // already copied out above.
                    IoUtils.closeQuietly(sink)
                }
            }
        } catch (e: SSLHandshakeException) {
            val appContext = BaseApplication.appContext
            ToastUtils.show(appContext, appContext?.getString(R.string.network_error_check_date_time) ?: "")
            val activity = BaseApplication.mainActivity
            if (activity != null && AppUtils.isActivityActive(activity)) {
                AppUtils.showNetworkWarning(activity)
            }
            ErrorReporter.reportError(e, false)
        } catch (e: IOException) {
            ErrorReporter.reportError(e, false)
        } finally {
            response?.let { IoUtils.closeQuietly(it.body) }
        }
        return result
    }

    fun saveToMediaStore(context: Context, fileUrl: String, dest: String) {
        if (fileUrl.isEmpty()) return
        // Replaces every "/Music/" in the path, so "/storage/x/Music/cover.jpg" becomes
        // "/storage/x/Pictures/cover.jpg".
        val targetPath = dest.replace("/Music/", "/Pictures/")
        var response: Response? = null
        var sink: BufferedSink? = null
        try {
            val request = Request.Builder().url(fileUrl).build()
            response = httpClient.newCall(request).execute()
            if (response.code == 200) {
                val reader = response.body!!
                // The check is on the plain file at targetPath; if it exists, no MediaStore entry
                // is created.
                if (!StorageUtils.toFile(targetPath).exists()) {
                    val entry = NotificationHelper.createMediaEntry(context, targetPath)
                    val output = context.contentResolver.openOutputStream(entry.uri)
                    if (output != null) {
                        sink = output.sink().buffer()
                        sink.writeAll(reader.source())
                        NotificationHelper.finishMediaEntry(context, entry)
                    }
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught here, so a handshake failure, which is an IOException, is
            // just reported, with no toast or warning.
            ErrorReporter.reportError(e, false)
        } finally {
            response?.let { IoUtils.closeQuietly(it.body) }
            IoUtils.closeQuietly(sink)
        }
    }

    /**
     * Runs the HttpRequestLambda built from these arguments and this fetcher on the IO dispatcher,
     * and returns the string it produces.
     */
    suspend fun fetchResponse(
        context: Context?,
        url: String,
        addAuthHeader: Boolean = false,
        request: Request? = null
    ): String {
        return withContext(Dispatchers.IO) {
            HttpRequestLambda(url, request, this@MediaFetcher, addAuthHeader, context)()
        }
    }

    /**
     * Like fetchResponse, but with no context, no auth interceptor and no preset request.
     */
    suspend fun resolveUrl(url: String): String {
        return withContext(Dispatchers.IO) {
            HttpRequestLambda(url, null, this@MediaFetcher, false, null)()
        }
    }

    /**
     * The caller owns the returned Response and must close it. When request is given, url is used
     * only to choose the client.
     */
    fun request(context: Context?, url: String, addAuthHeader: Boolean, request: Request?): Response? {
        val client = selectClient(url)
        return try {
            val req = request ?: Request.Builder().url(url).build()
            // The interceptor goes on a derived builder, so neither the base client nor the host
            // clients gain it; the header value is read on each call.
            val workingClient = if (addAuthHeader) {
                client.newBuilder().apply {
                    interceptors().add(AuthHeaderInterceptor(AppSettings.authHeaderValue.value))
                }.build()
            } else client

            workingClient.newCall(req).execute()
        } catch (e: SSLHandshakeException) {
            val appContext = BaseApplication.appContext
            ToastUtils.show(appContext, appContext?.getString(R.string.network_error_check_date_time) ?: "")
            val activity = BaseApplication.mainActivity
            if (activity != null && AppUtils.isActivityActive(activity)) {
                AppUtils.showNetworkWarning(activity)
            }
            ErrorReporter.reportError(e, false)
            null
        } catch (e: Exception) {
            // The warning appears only when a context is given and no network is available; the
            // error is reported either way.
            if (context != null && !AppUtils.isNetworkAvailable(context, false)) {
                AppUtils.showNetworkWarning(context)
            }
            ErrorReporter.reportError(e, false)
            null
        }
    }

    /**
     * Blocking like request, and the caller still has to close the result.
     */
    fun requestSync(activity: MainActivity, url: String): Response? {
        return request(activity, url, false, null)
    }

    // Picks a client set up for the host the URL belongs to
    fun selectClient(url: String): OkHttpClient {
        var client = httpClient
        // The first matching prefix wins, in the order below; a URL that matches none uses the
        // base client unchanged.
        when {
            url.startsWith(AppSettings.primaryHostUrl.value) || url.startsWith(AppSettings.primaryHostAltUrl.value) -> {
                client = client.newBuilder().addInterceptor(HostClientSpecs.primaryHost.value).build()
            }
            url.startsWith(AppSettings.secondHostUrl.value) -> {
                client = client.newBuilder().addInterceptor(HostClientSpecs.secondHost.value).build()
            }
            url.startsWith(AppSettings.thirdHostUrl) -> {
                client = client.newBuilder().addInterceptor(HostClientSpecs.thirdHost.value).build()
            }
            url.startsWith(AppSettings.fourthHostUrl.value) -> {
                client = client.newBuilder().addInterceptor(HostClientSpecs.fourthHost.value).build()
            }
            url.startsWith(AppSettings.fifthHostUrl.value) -> {
                client = client.newBuilder().addInterceptor(HostClientSpecs.fifthHost.value).build()
            }
            url.startsWith(AppSettings.sixthHostUrl.value) -> {
                client = client.newBuilder().addInterceptor(HostClientSpecs.sixthHost.value).build()
            }
        }
        return client
    }

    companion object {
        /**
         * Created on first access; Kotlin's default lazy is synchronized, so concurrent first uses
         * still get one instance.
         */
        val sharedClient by lazy { MediaFetcher() }

        /**
         * Returns seven two-element arrays, [name, value], with "trackUrl" first and then the six
         * track fields in the order listed.
         */
        fun buildTrackParams(track: Track): Array<Array<String>> {
            val listOfParamsSimple = listOf("trackUrl" to parseTrackUrl(track))
            val paramsSimple: Array<Array<String>> = listOfParamsSimple.map { s ->
                arrayOf(s.first, s.second)
            }.toTypedArray()
            val listOfParamsInternal = listOf(
                "trackDownloadUrl" to track.downloadUrl(),
                "trackUrlId" to track.urlId,
                "trackProviderType" to track.providerType.toString(),
                "trackProviderId" to track.providerId,
                "trackTitle" to track.title,
                "trackArtist" to track.artist
            )
            val params: Array<Array<String>> = listOfParamsInternal.map { s ->
                arrayOf(s.first, s.second)
            }.toTypedArray()
            return paramsSimple + params
        }

        /**
         * Checks run in order: YouTube, stream, remote, podcast, direct URL. Jamendo urlId
         * "JAT_123" gives trackid=123, podcast "POD_abc" gives "abc", and a remote provider track
         * that is not Jamendo, or a track matching no case, gives "".
         */
        private fun parseTrackUrl(track: Track): String {
            return if (track.isYoutube()) {
                "https://youtu.be/${track.urlId}"
            } else {
                if (track.isStream()) {
                    track.urlId
                } else if (track.isRemote()) {
                    if (track.isProviderTrack()) {
                        if (track.isJamendo()) {
                            "http://mp3l.jamendo.com/?trackid=${track.urlId.replace("JAT_", "")}&format=mp31&u=0"
                        } else {
                            ""
                        }
                    } else {
                        track.urlId
                    }
                } else if (track.isPodcast()) {
                    track.urlId.replace("POD_","")
                } else if (track.isDirectUrl()) {
                    track.urlId
                } else {
                    ""
                }
            }

        }
    }
}
