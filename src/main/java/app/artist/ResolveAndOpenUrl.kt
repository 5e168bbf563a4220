package app.artist

import app.links.LinkResolver
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Resolves the track's link in the background, then opens it on the main thread. */
internal class ResolveAndOpenUrl(private val track: Track, private val activity: MainActivity) {
    suspend fun run() {
        val post = track.postLink()
        // Resolution runs on IO and opening runs on Main, so run can be called from any
        // dispatcher.
        val resolved = withContext(Dispatchers.IO) { LinkResolver(post).run() }
        withContext(Dispatchers.Main) { OpenUrlCoroutine(activity, resolved).run() }
    }
}
