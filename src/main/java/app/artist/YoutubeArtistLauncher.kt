/*
 * Runs OpenSearchAction with the shared author ref and the track title in the current activity's
 * lifecycle scope on the IO dispatcher. When the author is empty it shows the no_results toast
 * instead, and it logs the analytics event either way.
 */
package app.artist

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import app.feed.OpenSearchAction
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YoutubeArtistLauncher(
    val author: kotlin.jvm.internal.Ref.ObjectRef<String>,
    val track: Track,
    val mainActivity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The !! throws if the ref holds null; the title is read here, before the launch.
        if (author.element!!.isNotEmpty()) {
            val title = track.title
            BaseApplication.currentActivity?.let {
                if (!it.isDestroyed && !it.isFinishing) {
                    // The lambda reads author.element when it runs, not when it is launched, and
                    // nothing is launched if the current activity is missing, destroyed or
                    // finishing.
                    it.lifecycleScope.launch(Dispatchers.IO) { OpenSearchAction(it, author.element, title).run() }
                }
            }
        } else {
            ToastUtils.showResource(mainActivity, R.string.no_results, Toast.LENGTH_LONG)
        }
        Analytics.logEvent("go_to_artist_youtube")
    }
}
