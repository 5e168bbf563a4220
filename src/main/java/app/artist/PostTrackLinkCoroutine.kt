/*
 * Resolves the track's stream URL on the IO dispatcher, substitutes a search URL when it is blank,
 * and posts an IntentActionTask with the result to the activity's main handler.
 */
package app.artist

import app.download.ApiUrls
import app.playback.tasks.IntentActionTask
import com.at.MainActivity
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PostTrackLinkCoroutine(
    private val activity: MainActivity,
    private val track: Track,
) {
    suspend fun run() {
        var streamUrl = withContext(Dispatchers.IO) { ResolveTrackUrlLambda(track)() }
        if (streamUrl.isBlank()) {
            // Fall back to the base URL followed by artist and title.
            val title = Uri.encode(track.artist + ' ' + track.title)
            streamUrl = ApiUrls.searchUrl.value + title
        }
        activity.mainHandler.post(IntentActionTask(activity, streamUrl))
    }
}
