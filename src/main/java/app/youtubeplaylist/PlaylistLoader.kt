/*
 * Loads the signed-in user's YouTube playlists from the Data API one page at a time and hands the
 * collected list to a PlaylistListener. fetchPage builds the URL from the paging fields and runs
 * the request on an IO coroutine of the main activity. It passes the parsed page to appendPage,
 * which either calls fetchPage again or finishes, and sends failures to showError. A delayed
 * ProgressDelayTask shows a loading dialog, and dismissProgress cancels or closes it. Finished
 * lists are stored in BaseApplication.propertyCache under the access token, so a later load with
 * the same token skips the network.
 */
package app.youtubeplaylist

import analytics.Analytics
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.download.ApiKeys
import app.download.ApiUrls
import app.download.AppUtils
import app.download.ResultListener
import app.playback.tasks.ErrorReporter
import app.playback.tasks.PlaylistListener
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import app.fetch.Playlist
import com.google.android.exoplayer2.util.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import parsers.PlaylistParser
import themes.ClientFactory

/**
 * Loads YouTube playlists with paging support.
 */
class PlaylistLoader(
    activity: MainActivity,
    val accessToken: String?,               // sent to the API; also keys the playlist cache
    listener: PlaylistListener
) {
    /**
     * Collects every parsed page, including the first channels response, and is the list that is
     * cached and given to the listener.
     */
    val playlists = ArrayList<Playlist>()
    val context: Context = activity
    val listener: ResultListener = listener
    /**
     * Set by ProgressDelayTask once the one-second delay passes; it stays null if loading ends
     * first or the device is offline.
     */
    var progressDialog: ProgressDialog? = null

    // Paging state
    var pageToken: String = ""
    /**
     * Written by appendPage on an IO thread and read by the next fetchPage; volatile makes that
     * write visible across threads.
     */
    @Volatile
    var useChannelsApi = true
    /**
     * Set by the failure branches of fetchPage and shown by showError; it is left empty when the
     * auth token is cleared.
     */
    var errorMessage: String = ""

    // Used to cancel the delayed progress dialog task
    val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so dismissProgress can remove it from handler before it runs.
     */
    var pendingTask: ProgressDelayTask? = null


    init {
        pendingTask = ProgressDelayTask(this, 0)
        // The dialog is scheduled, not shown, so a load that ends within 1000 ms, such as a cache
        // hit, never displays it.
        handler.postDelayed(pendingTask!!, 1_000)


    }

    /**
     * Removing the pending task first stops the dialog from appearing after loading ends; a dialog
     * already shown is dismissed only if the activity, direct or wrapped, is not destroyed or
     * finishing.
     */
    fun dismissProgress() {
        handler.removeCallbacks(pendingTask!!)
        pendingTask = null
        val ctx = context
        if (ctx == null || (ctx is Activity) && (ctx.isDestroyed || ctx.isFinishing) ||
            (ctx !is Activity) && (ctx is ContextWrapper) && (ctx.baseContext is Activity) &&
            ((ctx.baseContext as Activity).isDestroyed || (ctx.baseContext as Activity).isFinishing)
        ) {
            return
        }
        progressDialog?.dismiss()
    }

    /**
     * Fetches one page from the YouTube Data API: the channel first, then the playlists.
     * Results are forwarded to [listener].
     *
     */
    fun fetchPage() {
        if (!BaseApplication.propertyCache.isEmpty()) {
            // A non-empty list cached under the same token goes straight to the listener; a
            // missing entry or an empty list falls through to the network.
            val cached = BaseApplication.propertyCache[accessToken] as List<Playlist>? ?: emptyList()
            if (cached.isNotEmpty()) {
                dismissProgress()
                (listener as PlaylistListener).onPlaylistsLoaded(cached)
                return
            }
        }

        // The first request goes to the channels endpoint; once appendPage clears useChannelsApi,
        // requests go to the playlists endpoint at 50 items a page, with the previous page's token
        // appended when it is not empty.
        val ytUrl = if (useChannelsApi) {
            var url = ApiUrls.BASE_URL + "/channels?part=contentDetails&maxResults=50&mine=true&key=" + ApiKeys.YOUTUBE_DATA_V3_API_KEY.value
            if (!pageToken.equals("", true)) {
                url += "&pageToken=$pageToken"
            }
            url
        } else {
            var url =
                ApiUrls.BASE_URL + "/playlists?part=snippet&maxResults=50&mine=true&key=" + ApiKeys.YOUTUBE_DATA_V3_API_KEY.value
            if (!pageToken.equals("", true)) {
                url += "&pageToken=$pageToken"
            }
            url
        }


        // Runs the request off the main thread
        val mainActivity = BaseApplication.mainActivity
        // With no main activity, no request is made and the listener is never called.
        if (mainActivity != null) {
            mainActivity.lifecycleScope.launch(Dispatchers.IO) {
                // Sends the bearer token together with the app's package name and
                // signing-certificate hash.
                val request = Request.Builder().url(ytUrl).addHeader(
                    "Authorization",
                    "Bearer $accessToken"
                ).addHeader(
                    "X-Android-Cert",
                    AppUtils.certificateHash(BaseApplication.mainActivity as Context)
                ).addHeader("X-Android-Package", BaseApplication.mainActivity?.packageName ?: "")
                    .build()

                // Yields the body text, or null on any failure once errorMessage has been set.
                val result = run {
                    var response: Response? = null
                    var data: String? = null
                    try {
                        response = ClientFactory.get().request(context, ytUrl, false, request)
                        val entity = response?.body
                        data = if (entity == null) {
                            ToastUtils.showToast(
                                context,
                                R.string.no_response_from_server, Toast.LENGTH_LONG
                            )
                            return@run null
                        } else {
                            val statusCode = response!!.code
                            if (statusCode != 200) {
                                val currentActivity = BaseApplication.mainActivity
                                // A non-200 code other than 404, with a resumed activity, clears
                                // the stored auth token and leaves the message empty; otherwise
                                // the message is text plus code, e.g. 404 gives the no-playlists
                                // text followed by " - 404".
                                if (statusCode != 404 && currentActivity != null && !currentActivity.isPaused) {

                                    currentActivity.clearAuthToken()

                                    errorMessage = ""
                                } else {
                                    val error = if (statusCode == 404) {
                                        context.getString(R.string.no_youtube_playlists_found)
                                    } else {
                                        context.getString(R.string.server_error)
                                    }
                                    errorMessage = error + " - " + statusCode
                                    Log.getStackTraceString(Exception())
                                }
                                return@run null
                            }
                            AppUtils.readString(entity.string())
                        }
                    } catch (e: OutOfMemoryError) {
                        Analytics.logEvent("oom_import_youtube_playlists")
                        ErrorReporter.reportError(e, false)
                        System.gc()
                        errorMessage = context.getString(R.string.error_loading_playlists)
                        return@run null
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e, false)
                        ToastUtils.dismissAll()
                        errorMessage = context.getString(R.string.error_loading_playlists)
                        return@run null
                    } finally {
                        // Closes the body on every path, including the early null returns.
                        if (response != null) Util.closeQuietly(response.body)
                    }
                    data
                }

                // Any failure ends the chain here: the dialog is dismissed and the message is
                // shown.
                if (result == null) {
                    showError(this@PlaylistLoader, errorMessage)
                    return@launch
                }

                try {
                    val parser = PlaylistParser(0)
                    // The token is reset before parsing, so it stays empty unless parse sets one.
                    parser.nextPageToken = ""
                    val newPlaylists = parser.parse(result)

                    if (accessToken == null) return@launch

                    appendPage(this@PlaylistLoader, newPlaylists, parser.nextPageToken)
                } catch (e: JSONException) {
                    ErrorReporter.reportError(e, false)
                    errorMessage = context.getString(R.string.invalid_response) + ' ' + e.message
                    showError(this@PlaylistLoader, errorMessage)
                }
            }
        }
    }


    companion object {
        /**
         * Runs on the IO coroutine that fetched the page; once the activity is destroyed or
         * finishing it returns at once, so no further pages are requested.
         */
        fun appendPage(loader: PlaylistLoader, newPlaylists: ArrayList<Playlist>, pageToken: String) {
            
            val ctx: Context? = loader.context
            if (ctx == null || (ctx is Activity) && (ctx.isDestroyed || ctx.isFinishing) ||
                (ctx !is Activity) && (ctx is ContextWrapper) && (ctx.baseContext is Activity) &&
                ((ctx.baseContext as Activity).isDestroyed || (ctx.baseContext as Activity).isFinishing)
            ) return

            // Append the page, then fetch the next one or finish
            loader.playlists.addAll(newPlaylists)
            // This test comes before the token test, so the channels response's token is ignored.
            // Example with two playlist pages: the channels call, then the playlists page with an
            // empty pageToken returning token A, then page A returning an empty token, which
            // finishes.
            if (loader.useChannelsApi) {
                // page 1 → set flag and fetch the actual playlists page
                loader.useChannelsApi = false
                loader.fetchPage()
            } else if (pageToken.equals("", true)) {
                // last page → done, save to cache and notify listener
                loader.dismissProgress()
                if (loader.accessToken != null) BaseApplication.propertyCache[loader.accessToken] = loader.playlists
                (loader.listener as PlaylistListener).onPlaylistsLoaded(loader.playlists)
            } else {
                // next page → advance token and fetch again
                loader.pageToken = pageToken
                loader.fetchPage()
            }
        }

        /**
         * Uses the same destroyed-or-finishing guard as appendPage; an empty message from a
         * cleared token is still passed to showMessage.
         */
        fun showError(loader: PlaylistLoader, message: String) {
            val ctx: Context? = loader.context
            if (ctx == null || (ctx is Activity) && (ctx.isDestroyed || ctx.isFinishing) ||
                (ctx !is Activity) && (ctx is ContextWrapper) && (ctx.baseContext is Activity) &&
                ((ctx.baseContext as Activity).isDestroyed || (ctx.baseContext as Activity).isFinishing)
            ) return
            loader.dismissProgress()
            ToastUtils.showMessage(ctx, message)
        }
    }
}
