/*
 * Opens the artist page named by a shared author ref as a web URL in the current activity, or
 * shows the no_results toast when the ref is empty, and logs the event either way. The ref is only
 * read here, so something such as UriLoadCoroutine must fill it before invoke.
 */
package app.artist

import android.widget.Toast
import analytics.Analytics
import app.download.ApiUrls
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

class RadioArtistLauncher(
    val author: kotlin.jvm.internal.Ref.ObjectRef<String>,
    val track: Track,
    val mainActivity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The !! throws if the ref holds null, and an empty string counts as no result.
        if (author.element!!.isNotEmpty()) {
            // Handles and plain channel ids become full channel URLs; http links pass through.
            val artist = if (author.element.startsWith("@")) {
                ApiUrls.baseUrl.value + "/" + author.element
            } else if (author.element.startsWith("http")) {
                author.element
            } else {
                // For example, an author of abc gives baseUrl + channelPath + abc, while @abc
                // gives baseUrl + "/@abc".
                ApiUrls.baseUrl.value + ApiUrls.channelPath.value + author.element
            }
            ToastUtils.openUrl(
                BaseApplication.currentActivity, artist,
                isWebUrl = true,
                clearTop = true
            )
        } else {
            ToastUtils.showResource(mainActivity, R.string.no_results, Toast.LENGTH_LONG)
        }
        Analytics.logEvent("go_to_artist_radio")
    }
}
