/*
 * Resolves an artist name for the track with ArtistNameResolver on the IO dispatcher. It then
 * shows the name through MessageShowCoroutine on the main dispatcher, or shows the no_results
 * toast when the name is blank, and logs the analytics event in both cases.
 */
package app.artist

import android.widget.Toast
import analytics.Analytics
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PodcastArtistLauncher(val mainActivity: MainActivity, val track: Track) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val artistName = withContext(Dispatchers.IO, ArtistNameResolver(mainActivity, track))

        if (!artistName.isBlank()) {
            withContext(Dispatchers.Main, MessageShowCoroutine(artistName))
        } else {
            ToastUtils.showResource(mainActivity, R.string.no_results, Toast.LENGTH_LONG)
        }
        Analytics.logEvent("go_to_artist_podcast")
    }
}
