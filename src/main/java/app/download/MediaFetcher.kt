package app.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.artist.Track
import app.playback.tasks.ErrorReporter
import app.ui.ToastHelper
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

class MediaFetcher {

    /**
     * Requests here go through this client as is; selectClient derives host-specific clients from
     * it and falls back to it.
     */
    private val httpClient = rh.e0_2()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun downloadToFile(url: String, outputPath: String) {
        // An empty URL returns before any request is made.
        if (url.isEmpty()) return
        var response: rh.l0_2? = null
        try {
            val request = rh.g0_2().apply { f(url) }.let { rh.h0_2(it) }
            response = httpClient.b(request).e()
            // Any value other than 200 writes nothing, but the finally block still closes the
            // body.
            if (response.d == 200) {
                val reader = response.g
                val file = File(outputPath)

                // An existing file is never overwritten, so a partial file left by an earlier
                // failure stays in place.
                if (!file.exists()) {
                    try {
                        file.parentFile?.mkdirs()
                        file.createNewFile()
                    } catch (ex: IOException) {
                        // A failed create is only reported; the write below is still attempted.
                        ErrorReporter.reportError(ex, false)
                    }
                    var sink: gi.z_2? = null
                    try {
                        sink = gi.b_2.b(gi.b_2.h(FileOutputStream(file, false)))
                        sink.C(reader.i())
                    } catch (e: IOException) {
                        ErrorReporter.reportError(e, false)
                    } finally {
                        sink?.close()
                    }
                }
            }
        } catch (e: SSLHandshakeException) {
            // A failed handshake is often caused by a wrong device clock
            val appContext = com.bumptech.glide.c_2.h
            ToastHelper.show(appContext, appContext?.getString(R.string.network_error_check_date_time) ?: "")
            val activity = BaseApplication.mainActivity
            // The dialog is shown only while the main activity is active; the toast is shown
            // either way.
            if (activity != null && AppUtils.isActivityActive(activity)) {
                AppUtils.showNetworkWarning(activity)
            }
            ErrorReporter.reportError(e, false)
        } catch (e: IOException) {
            ErrorReporter.reportError(e, false)
        } finally {
            response?.let { IoUtils.closeQuietly(it.g) }
        }
    }

    suspend fun prepareTrack(
        context: Context,
        trackUrl: String,
        track: Track,
        asDowload: Boolean
    ): Any? {
        // asDowload is passed in the addAuthHeader position, so true adds the auth interceptor.
        return withContext(Dispatchers.IO) {
            this@MediaFetcher.request(context, trackUrl, asDowload, null)
        }
    }

    fun downloadBytes(url: String): ByteArray {
        val client = selectClient(url)
        var response: rh.l0_2? = null
        // Stays empty on any failure or non-200 value, so callers cannot tell a failure from an
        // empty body.
        var result = ByteArray(0)
        try {
            val request = rh.g0_2().apply { f(url) }.let { rh.h0_2(it) }
            response = client.b(request).e()
            if (response.d == 200) {
                val reader = response.g
                val outStream = ByteArrayOutputStream()
                var sink: gi.z_2? = null
                try {
                    sink = gi.b_2.b(gi.b_2.h(outStream))
                    sink.C(reader.i())
                    // Assigned only after the write returns, so a failed write never yields a
                    // partial array.
                    result = outStream.toByteArray()
                } catch (e: IOException) {
                    ErrorReporter.reportError(e, false)
                } finally {
                    IoUtils.closeQuietly(sink)
                }
            }
        } catch (e: SSLHandshakeException) {
            val appContext = com.bumptech.glide.c_2.h
            ToastHelper.show(appContext, appContext?.getString(R.string.network_error_check_date_time) ?: "")
            val activity = BaseApplication.mainActivity
            if (activity != null && AppUtils.isActivityActive(activity)) {
                AppUtils.showNetworkWarning(activity)
            }
            ErrorReporter.reportError(e, false)
        } catch (e: IOException) {
            ErrorReporter.reportError(e, false)
        } finally {
            response?.let { IoUtils.closeQuietly(it.g) }
        }
        return result
    }

    fun saveToMediaStore(context: Context, fileUrl: String, dest: String) {
        if (fileUrl.isEmpty()) return
        // Every occurrence is replaced, e.g. "/sdcard/Music/a.jpg" becomes
        // "/sdcard/Pictures/a.jpg".
        val targetPath = dest.replace("/Music/", "/Pictures/")
        var response: rh.l0_2? = null
        var sink: gi.z_2? = null
        try {
            val request = rh.g0_2().apply { f(fileUrl) }.let { rh.h0_2(it) }
            response = httpClient.b(request).e()
            if (response.d == 200) {
                val reader = response.g
                // Skips the download when the target already exists, so a repeated call adds no
                // second entry.
                if (!StorageUtils.toFile(targetPath).exists()) {
                    val built = NotificationHelper.createMediaEntry(context, targetPath)
                    val o = context.contentResolver.openOutputStream(built.uri)
                    // With no output stream, nothing is written and the entry is not finished.
                    if (o != null) {
                        sink = gi.b_2.b(gi.b_2.h(o))
                        sink.C(reader.i())
                        NotificationHelper.finishMediaEntry(context, built)
                    }
                }
            }
        } catch (e: IOException) {
            ErrorReporter.reportError(e, false)
        } finally {
            response?.let { IoUtils.closeQuietly(it.g) }
            IoUtils.closeQuietly(sink)
        }
    }

    suspend fun fetchResponse(
        context: Context,
        url: String,
        addAuthHeader: Boolean = false,
        request: rh.h0_2? = null
    ): Any? {
        return withContext(Dispatchers.IO) {
            this@MediaFetcher.request(context, url, addAuthHeader, request)
        }
    }

    suspend fun resolveUrl(url: String): Any? {
        return withContext(Dispatchers.IO) {
            request(null, url, false, null)
        }
    }

    fun request(context: Context?, url: String, addAuthHeader: Boolean, request: rh.h0_2?): rh.l0_2? {
        val client = selectClient(url)
        return try {
            // With a prebuilt request, url only picks the client.
            val req = request ?: rh.g0_2().apply { f(url) }.let { builder -> rh.h0_2(builder) }
            val workingClient = if (addAuthHeader) {
                client.a().apply {
                    // The header value is read on every call, so a changed setting applies to the
                    // next request.
                    d.add(AuthHeaderInterceptor(AppSettings.authHeaderValue.value))
                }.let { builder -> rh.e0_2(builder) }
            } else client

            workingClient.b(req).e()
        } catch (e: SSLHandshakeException) {
            val appContext = com.bumptech.glide.c_2.h
            ToastHelper.show(appContext, appContext?.getString(R.string.network_error_check_date_time) ?: "")
            val activity = BaseApplication.mainActivity
            if (activity != null && AppUtils.isActivityActive(activity)) {
                AppUtils.showNetworkWarning(activity)
            }
            ErrorReporter.reportError(e, false)
            null
        } catch (e: Exception) {
            if (context != null && !AppUtils.isNetworkAvailable(context, false)) {
                AppUtils.showNetworkWarning(context)
            }
            ErrorReporter.reportError(e, false)
            null
        }
    }

    fun requestSync(activity: MainActivity, url: String): rh.l0_2? {
        return request(activity, url, false, null)
    }

    // Picks a client set up for the host the URL belongs to
    fun selectClient(url: String): rh.e0_2 {
        var client = httpClient
        // The first matching prefix wins, so the order matters if prefixes overlap; an unmatched
        // URL keeps the shared client.
        when {
            url.startsWith(AppSettings.primaryHostUrl.value) || url.startsWith(AppSettings.primaryHostAltUrl.value) -> {
                client = client.a().apply { b(HostClientSpecs.primaryHost.value) }.let { rh.e0_2(it) }
            }
            url.startsWith(AppSettings.secondHostUrl.value) -> {
                client = client.a().apply { b(HostClientSpecs.secondHost.value) }.let { rh.e0_2(it) }
            }
            url.startsWith(AppSettings.thirdHostUrl) -> {
                client = client.a().apply { b(HostClientSpecs.thirdHost.value) }.let { rh.e0_2(it) }
            }
            url.startsWith(AppSettings.fourthHostUrl.value) -> {
                client = client.a().apply { b(HostClientSpecs.fourthHost.value) }.let { rh.e0_2(it) }
            }
            url.startsWith(AppSettings.fifthHostUrl.value) -> {
                client = client.a().apply { b(HostClientSpecs.fifthHost.value) }.let { rh.e0_2(it) }
            }
            url.startsWith(AppSettings.sixthHostUrl.value) -> {
                client = client.a().apply { b(HostClientSpecs.sixthHost.value) }.let { rh.e0_2(it) }
            }
        }
        return client
    }

    companion object {
        /**
         * One instance, created on first use.
         */
        val sharedClient by lazy { MediaFetcher() }

        fun buildTrackParams(track: Track): Array<Array<String>> {
            // The built URL always comes first in the result.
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
            // Seven [key, value] pairs: "trackUrl", then the six fields in listed order.
            return paramsSimple + params
        }

        private fun parseTrackUrl(track: Track): String {
            // Checked in this order, so the first matching kind decides the URL.
            return if (track.isYoutube()) {
                "https://youtu.be/${track.urlId}"
            } else {
                if (track.isStream()) {
                    track.urlId
                } else if (track.isRemote()) {
                    if (track.isProviderTrack()) {
                        if (track.isJamendo()) {
                            val a = "JAT_"
                            val b = ""
                            "http://mp3l.jamendo.com/?trackid=${track.urlId.replace(a,b)}&format=mp31&u=0"
                        } else {
                            ""
                        }
                    } else {
                        track.urlId
                    }
                } else if (track.isPodcast()) {
                    // "POD_123" becomes "123".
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
