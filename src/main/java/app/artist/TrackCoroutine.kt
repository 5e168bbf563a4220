package app.artist

import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The 'more info' answer about [track]: opens its post link, or, when it has none, its own link
 * or a web search for it.
 */
class TrackCoroutine(val activity: MainActivity, val track: Track) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (track.postLink().isBlank()) PostTrackLinkCoroutine(activity, track).run() else ResolveAndOpenUrl(track, activity).run()
    }
}
