/*
 * Picks an artist-opening route from the track's source; the checks run in a fixed order and only
 * the first true one is taken. Hearthis reads the artist from the URL, Jamendo starts a load
 * without awaiting it, and the other routes run loaders or launchers on IO, switching to Main
 * where a launcher needs it.
 */
package app.artist

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import app.feed.LoadTrackLambda
import app.feed.MessageHelper
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens the artist of [track], depending on the source the track comes from.
 */
internal class TrackActionHandler(
    private val activity: MainActivity,
    private val track: Track,
) {
    suspend operator fun invoke() {
        // Runs before any source check, so the sheet collapses even when no branch matches.
        activity.collapseBottomSheet()
        when {
            track.isYoutube() -> {
                val audioUrl = Ref.ObjectRef<String>()
                // UriLoadCoroutine fills audioUrl on IO and the launcher reads it on Main, so this
                // order must hold.
                withContext(Dispatchers.IO) { UriLoadCoroutine(audioUrl, track)(this) }
                withContext(Dispatchers.Main) { YoutubeArtistLauncher(audioUrl, track, activity)(this) }
            }
            // The lazy groups stop at the first slash after the host and at the next slash, so a
            // URL without a second path slash gives no match, an empty name and the no-results
            // toast; the analytics event is logged either way.
            track.isHearthis() -> {
                // The first path segment of the track URL names the artist.
                val artistName =
                    Regex("https://.*?/(.*?)/")
                        .find(track.url)
                        ?.groupValues?.get(1) ?: ""
                if (!artistName.isBlank()) {
                    MessageHelper.openArtist(artistName)
                } else {
                    ToastUtils.showToast(activity, R.string.no_results, Toast.LENGTH_LONG)
                }
                Analytics.logEvent("go_to_artist_hearthis")
            }
            track.isSpreaker() -> {
                // These routes use BaseApplication.mainActivity rather than the constructor's
                // activity and return silently when it is null, destroyed or finishing.
                val mainActivity = BaseApplication.mainActivity ?: return
                if (mainActivity.isDestroyed || mainActivity.isFinishing) return
                withContext(Dispatchers.IO) { SpreakerArtistLauncher(mainActivity, track)(this) }
            }
            track.isPodcast() -> {
                val mainActivity = BaseApplication.mainActivity ?: return
                if (mainActivity.isDestroyed || mainActivity.isFinishing) return
                withContext(Dispatchers.IO) { PodcastArtistLauncher(mainActivity, track)(this) }
            }
            track.isJamendo() -> {
                val scope = activity.lifecycleScope
                val streamURI = track.url
                val mainActivity = BaseApplication.mainActivity
                if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing) {
                    // Launched on the lifecycleScope, so invoke returns without waiting, and the
                    // analytics event is logged even when the load is skipped.
                    scope.launch(Dispatchers.IO) {
                        LoadTrackLambda(mainActivity, track, streamURI).run()
                    }
                }
                Analytics.logEvent("go_to_artist_jamendo")
            }
            track.isRadio() or track.isRadioStream() -> {
                val mainActivity = BaseApplication.mainActivity ?: return
                if (mainActivity.isDestroyed || mainActivity.isFinishing) return
                val ref = Ref.ObjectRef<String>()
                val pl = mainActivity.currentPlaylistName
                // A blank current playlist name ends this route with nothing shown.
                if (!pl.isBlank())
                    withContext(Dispatchers.IO) {
                        TrackLoadCoroutine(mainActivity, pl, activity, ref).run()
                    }
            }
        }
    }
}
