/*
 * Looks up an artist name with SpreakerArtistLookup on the IO dispatcher. It then posts a kind-0
 * StringActionRunnable to the activity's handler, so the name is shown as a message on that
 * handler's thread. A blank result shows the no_results toast instead, and the event is logged in
 * both cases.
 */
package app.artist

import android.widget.Toast
import analytics.Analytics
import app.lookup.SpreakerArtistLookup
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SpreakerArtistLauncher(val mainActivity: MainActivity, val track: Track) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val artistName = withContext(Dispatchers.IO, SpreakerArtistLookup(mainActivity, track))

        if (!artistName.isBlank()) {
            mainActivity.handler.post(StringActionRunnable(artistName, 0))
        } else {
            ToastUtils.showResource(mainActivity, R.string.no_results, Toast.LENGTH_LONG)
        }
        Analytics.logEvent("go_to_artist_spreaker")
    }
}
