/*
 * Downloads the remote configuration text on an IO thread and posts it as a sticky event, so a
 * subscriber that registers later still gets it. Any exception is reported instead of thrown.
 */
package o7

import android.content.Context
import app.download.ApiUrls
import app.playback.tasks.ErrorReporter
import events.RemoteConfigLoadedEvent
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/** Fetches the remote configuration and posts it (sticky) for the main screen to apply. */
object ConfigLoader {
    fun load(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val config = URL(ApiUrls.apiUrl() + "/config").readText()
                // The event is posted only when the read succeeds, and each call to load starts
                // its own unscoped coroutine.
                EventBus.getDefault().postSticky(RemoteConfigLoadedEvent(config))
            } catch (e: Exception) {
                ErrorReporter.reportError(e, false)
            }
        }
    }
}
