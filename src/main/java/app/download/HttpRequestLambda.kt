/*
 * Runs one blocking HTTP call for a URL and returns the response body as text. The call uses the
 * client that MediaFetcher picks for that URL, with an auth-token header added when asked. Errors
 * are reported rather than thrown, and the caller gets an empty string instead.
 */
package app.download

import analytics.Analytics
import android.content.Context
import atradio.app.R
import com.at.BaseApplication
import okhttp3.Request
import okhttp3.Response
import app.playback.tasks.ErrorReporter
import app.ui.listeners.ToastUtils
import javax.net.ssl.SSLHandshakeException

class HttpRequestLambda(
    val url: String,
    val request: Request?,
    val client: MediaFetcher,
    val addAuthHeader: Boolean,
    val context: Context?
) {
    operator fun invoke(): String {
        // The result stays empty for an empty URL, a non-200 status, or any caught failure, so
        // callers cannot tell these cases apart.
        var ret = ""
        if (url.isNotEmpty()) {
            var httpClient = client.selectClient(url)
            var response: Response? = null
            try {
                val httpRequest = request ?: Request.Builder().url(url).build()
                if (addAuthHeader) {
                    // OkHttp's newBuilder yields a derived client, so the interceptor never
                    // reaches the shared client returned by selectClient.
                    val builder = httpClient.newBuilder()
                    builder.interceptors().add(AuthHeaderInterceptor(AppSettings.authToken.value))
                    httpClient = builder.build()
                }
                response = httpClient.newCall(httpRequest).execute()
                val body = response.body!!
                // Only an exact 200 reads the body; other 2xx codes such as 204 still return an
                // empty string.
                if (response.code == 200) {
                    try {
                        ret = body.string()
                    } catch (e: OutOfMemoryError) {
                        Analytics.logEvent("out_of_memory_request")
                        ErrorReporter.reportError(e, false)
                    } catch (e: Exception) {
                        ErrorReporter.reportError(e, false)
                    }
                }
            } catch (e: SSLHandshakeException) {
                val appContext = BaseApplication.appContext
                ToastUtils.showToast(appContext, appContext?.getString(R.string.network_error_check_date_time) ?: "")
                val activity = BaseApplication.currentActivity
                if (activity != null && !AppUtils.isNetworkAvailable(activity)) AppUtils.showOfflineDialog(activity)
                ErrorReporter.reportError(e, false)
            } catch (e: Exception) {
                if (context != null && !AppUtils.hasConnection(context, false)) AppUtils.showOfflineDialog(context)
                ErrorReporter.reportError(e, false)
            } finally {
                // Release the response body whether or not the request succeeded
                if (response != null) IoUtils.closeBody(response.body)
            }
        }
        return ret
    }
}
